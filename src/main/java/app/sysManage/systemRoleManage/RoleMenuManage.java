/*
 * Manages which menus a role may use. handleRequest opens a session and transaction, then
 * dispatches on the HTTP method. GET shows the role-menu page with the roleID. POST either returns
 * one level of the menu tree as JSON, with each node marked as a leaf or not and, when a role is
 * given, checked if granted, or it replaces the role's menu grants with a submitted
 * comma-separated list. The commit happens only when the handler returns normally, and the session
 * is closed in all cases.
 */
package app.sysManage.systemRoleManage;

import app.pub.base.BaseFormController;
import app.pub.database.DBUtils;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.springframework.web.servlet.ModelAndView;

/**
 * 角色菜单授权处理类
 */
public class RoleMenuManage extends BaseFormController 
{

	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response)
			throws Exception 
	{

		// The method name is compared in lower case, so only GET and POST are handled; any other
		// method leaves modelAndView null but still commits.
		String method = request.getMethod();
		ModelAndView modelAndView = null;
		SqlMapClient sqlMap = null;
		try {
			sqlMap = DBUtils.getSqlMap(this.getClass());

			sqlMap.startTransaction();
			if (method != null && method.toLowerCase().equals("get")) {
				modelAndView = this.doGet(sqlMap, request, response);
			}
			if (method != null && method.toLowerCase().equals("post")) {
				modelAndView = this.doPost(sqlMap, request, response);
			}

			sqlMap.commitTransaction();
		} catch (Exception e) {
			// A handler exception is swallowed here, which skips the commit and returns null.
			e.printStackTrace();
		} finally {
			DBUtils.closeSqlMap(sqlMap, this.getClass());
		}
		return modelAndView;
	}
	
	/*
	 * 默认方法get 跳转到角色菜单授权页面
	 */
	public ModelAndView doGet(SqlMapClient sqlMap, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		try {
			HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
			// The roleID query parameter is passed to the page unchanged, or null if it is absent.
			resultMap.put("roleID",request.getParameter("roleID"));
			return toFinish(
					"/WEB-ROOT/app/sysManage/systemRoleManage/roleMenuManage.jsp", resultMap,
					request, response);
		} catch (Exception e) {
			e.printStackTrace();

			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Method: post<br>
	 * Description: post的处理方法
	 * 
	 * @param sqlMap -
	 *            SqlMap Instance
	 * @param request -
	 *            HttpServletRequest
	 * @param response -
	 *            HttpServletResponse
	 * @return 返回页面，已直接输出结果时返回null
	 * @throws Exception -
	 *             异常信息
	 */
	public ModelAndView doPost(SqlMapClient sqlMap, HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		HashMap resultMap = new HashMap();
		PrintWriter pw = null;

		try
		{
			response.setCharacterEncoding("utf-8");
			String flag = request.getParameter("flag");
			if (flag != null && flag.equals("getRoleMenu"))
			{
				// The tree JSON is written directly, so the method falls through to return null.
				response.getWriter().write(this.doGetRoleMenu(sqlMap, request,response));
			}
			else if(flag != null && flag.equals("doUpdate"))
			{
				this.doUpdate(sqlMap, request, response);
			}
			else
			{
				// Without a recognised flag, the page view is returned with an empty model.
				return new ModelAndView("/WEB-ROOT/app/sysManage/systemRoleManage/roleMenuManage.jsp",
						resultMap);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();

			throw new Exception(e.getMessage());
		}
		finally
		{
			if (pw != null)
				pw.close();
		}
		return null;
	}
	
	/**
	 * 获取菜单树节点，并标记角色已授权的菜单
	 */
	public String doGetRoleMenu(SqlMapClient sqlMap, HttpServletRequest request,
			HttpServletResponse response) throws Exception 
	{
		String jsonStore = "";
		List list = null;
		try {

			HashMap where = new HashMap();
			// The tree's node parameter is sent to the menu query as nowId.
			String node = request.getParameter("node");
			String roleID = request.getParameter("roleID");
			
			where.put("nowId", node);

			list = sqlMap.queryForList("UserManage.select_all_menu", where);

			for (int i = 0; i < list.size(); i++) 
			{
				HashMap innerMap = (HashMap) list.get(i);
				String leaf_count = innerMap.get("leaf_count").toString();
				String menu_id = innerMap.get("id").toString();
				// For example, a leaf_count of "0" marks the node as a leaf, and "3" marks it as
				// expandable.
				if (leaf_count == null || leaf_count.equals("0")) 
				{
					innerMap.put("leaf", true);
				}
				else
				{
					innerMap.put("leaf", false);
				}
				innerMap.put("draggable", false);
				if(roleID != null && !roleID.equals(""))
				{
				    where.put("roleID", roleID);
				    where.put("menu_id", menu_id);
				    Object menuAuth = sqlMap.queryForObject("UserManage.select_role_menu_auth", where);
				    // Any grant count above zero sets checked to true; without a roleID, no
				    // checked key is added.
				    innerMap.put("checked", Integer.parseInt(menuAuth.toString())>0);
				}
			}

			// Each row map, including the keys added above, becomes one JSON object.
			JSONArray json = JSONArray.fromObject(list);

			jsonStore = json.toString();

		} catch (Exception ex) {
			ex.printStackTrace();

			throw new Exception(ex.getMessage());
		}
		return jsonStore;
	}
	
	public void doUpdate(SqlMapClient sqlMap, HttpServletRequest request,
            HttpServletResponse response) throws Exception 
    {
		PrintWriter pw = null;
		try
		{
			response.setCharacterEncoding("utf-8");
			pw = response.getWriter();		
			
			String userMenuAl = request.getParameter("userMenuAl");
			// split drops trailing empty strings but keeps inner ones. For example, "12,,15,"
			// gives ["12","","15"], and "" gives [""], so the array always has at least one
			// element.
			String userMenuAlList[] = userMenuAl.split(",");
			String roleID = request.getParameter("roleID");
			
			if(roleID != null && !roleID.equals(""))
			{
				HashMap<String, Object> where = new HashMap<String, Object>();
				where.put("roleID", roleID);
				if(userMenuAlList != null && userMenuAlList.length > 0)
				{
				    // All existing grants for the role are deleted before the inserts, so the
				    // submitted list replaces them. A list with only empty entries therefore
				    // leaves the role with no menus.
				    sqlMap.update("UserManage.delete_role_menu",where);
				    for(int i=0; i < userMenuAlList.length; i++)
					{
					    if(!userMenuAlList[i].equals("") )
					    {
						   where.put("menuId", userMenuAlList[i]);
						   sqlMap.update("UserManage.insert_role_menu",where);	
						}					    	    
					}
				}				
			}
		
			pw.write("{success:true,msg:'授权角色菜单成功！'}");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The failure message is written before rethrowing, so handleRequest skips the commit.
			pw.write("{success:false,msg:'授权角色菜单失败！'}");
			throw new Exception(e.getMessage());
		}
		finally
		{
			if (pw != null)
				pw.close();
		}
    }
	
}
