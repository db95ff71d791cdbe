/*
 * Serves the per-user data-rights screen. GET renders the JSP with the incoming userID. A POST
 * with flag=getUserMenu writes a JSON array of every project, each marked checked when the user
 * holds rights to it. A POST with flag=doUpdate replaces the user's rights with a comma-separated
 * list. handleRequest opens one SqlMap connection and starts a transaction, and every helper then
 * runs inside it. It dispatches on the HTTP method, commits, and always closes the connection in
 * finally.
 */
package app.sysManage.systemUserManage;

import app.pub.base.BaseFormController;
import app.pub.database.DBUtils;
import app.pub.global.Global;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.springframework.web.servlet.ModelAndView;

/****************************************************************************
 * 功能描述： 用户数据权限控制器
 ****************************************************************************/
public class UserDataManage extends BaseFormController {
	/******************************************************************
	 * 处理请求入口方法 
	 * @param request  请求属性类
	 * @param response 返回属性类
	 * @return ModelAndView
	 ******************************************************************/
	public ModelAndView handleRequest(
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		// 初始化ModelAndView模型视图
		ModelAndView modelAndView = null;			
		// SqlMap建立连接 
		SqlMapClient sqlMap = null;					
		// The commit is reached only if dispatch finishes; any exception thrown by a helper skips
		// it and lands in the catch below. Methods other than GET and POST dispatch nothing but
		// still commit.
		try {						
			// 获取请求参数类型			
	    	String method = request.getMethod();			
			// 初始化ModelAndView模型视图			
			modelAndView = null;					
			// 获取数据库连接 			
			sqlMap = DBUtils.getSqlMap(this.getClass());  
			// 启动事务 			
			sqlMap.startTransaction(); 		  
			// 判断请求参数是否为空
			if (method != null && method.toLowerCase().equals("get")) {
				// 如果请求参数不为空 且请求参数为get 方式不为空 捕获doGet请求 
				modelAndView = doGet(sqlMap, request, response);  
			} else if (method != null && method.toLowerCase().equals("post")) {
				// 如果请求参数不为空 且请求参数为post 方式不为空 捕获doPost请求				
				modelAndView = doPost(sqlMap, request, response);  
			}	
			// 提交事务
			sqlMap.commitTransaction();  
		} catch (Exception e) {  
			// 在执行过程中捕获异常
			e.printStackTrace();   // 异常信息打印日志输出
		} finally {
			// 最后资源清理
			DBUtils.closeSqlMap(sqlMap, this.getClass());  // 关闭资源连接
		}
		// This is null for POST requests that wrote JSON straight to the response, and after any
		// caught exception, because the assignment never happened.
		return modelAndView;  // 返回模型视图
	}
	/******************************************************************
	 * doGet请求方法
	 * @param sqlMap    	SqlMap对象
	 * @param request  		HttpServletRequest对象
	 * @param response 		HttpServletResponse对象
	 * @return ModelAndView 页面跳转
	 ******************************************************************/
	public ModelAndView doGet(
			SqlMapClient sqlMap,HttpServletRequest request, 
			HttpServletResponse response) throws Exception {
		// userID is passed through unchanged, including null when the parameter is absent.
		try {
			// 构造返回结果集合
			HashMap<Object,Object> resultMap = new HashMap<Object,Object>();  
			// 前台传入的用户参数 userID保存与resultMap中 
			resultMap.put("userID", request.getParameter("userID"));  
			// 跳转页面
			return toFinish("/WEB-ROOT/app/sysManage/systemUserManage/userDataManage.jsp", resultMap,request, response);  
		} catch (Exception e) {  
			// 出现异常捕获
			e.printStackTrace();  // 打印异常日志  
			// Only the message survives the rethrow; the original stack trace is printed just
			// above.
			throw new Exception(e.getMessage());  // 抛出异常 
		}
	}
	/******************************************************************
	 * doPost请求方法
	 * @param sqlMap    	SqlMap对象
	 * @param request  		HttpServletRequest对象
	 * @param response 		HttpServletResponse对象
	 * @return ModelAndView 页面跳转
	 ******************************************************************/
	public ModelAndView doPost(
			SqlMapClient sqlMap,HttpServletRequest request, HttpServletResponse response) throws Exception {
		HashMap resultMap = new HashMap(); 
		PrintWriter pw=null;
		try {
			// The encoding is set before either branch calls getWriter, because the servlet API
			// ignores a character encoding set after the writer has been obtained.
			response.setCharacterEncoding("utf-8");
			// 获取请求前台请求类型
			String flag = request.getParameter("flag");  
			// 判断类型是否是查询用户菜单的类型  
			if(flag!=null&&flag.equals("getUserMenu")){ 
				// 查询用户数据权限树
				String userDataArray=doGetUserData(sqlMap,request,response);  
				// 输出json
				response.getWriter().write(userDataArray);  
				// 返回null 不跳转页面
				return null; 
			} else if(flag!=null&&flag.equals("doUpdate")){
				// 保存用户数据权限
				doUpdate(sqlMap,request,response);  
				// 返回null 不跳转页面
				return null;  
			} else {
			  // 跳转页面
				return new ModelAndView("/WEB-ROOT/app/sysManage/systemUserManage/userDataManage.jsp",
						resultMap); 
			}
		} catch(Exception e) {  
			// 捕获异常
			e.printStackTrace();   // 打印日志
			// Exceptions propagate to handleRequest, which prints them and skips the commit.
			throw new Exception(e.getMessage());  // 抛出异常   
		} finally {  
			//最后关闭pw资源
			if(pw!=null) {  
				// 关闭pw资源
				pw.close();  
			}
		}
	}
	/******************************************************************
	 * 用户数据权限树转化成树形json
	 * @param sqlMap 		SqlMap对象
	 * @param request 		HttpServletRequest对象
	 * @param response 		HttpServletResponse对象
	 * @return String
	 ******************************************************************/
	@SuppressWarnings("unchecked")
	public String doGetUserData(SqlMapClient sqlMap, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String jsonStore = "";  // 构造json格式 
		try {
			// A missing userID reaches the query as null.
			String userId=request.getParameter("userID");  // 查询参数
			// 查询条件
			HashMap where=new HashMap();  
			// 用户id
			where.put("userId", userId);  
			// 获取当前用户所有的数据权限
			List userData = sqlMap.queryForList("UserManage.getUserDataRights",where);
			// 获取项目名称列表的副本（选中标记只做在本次请求的副本上） 由于是树形结构需要拼装json结构
			List proList=new ArrayList();
			// Each project map is copied shallowly, so the checked, draggable, leaf and text keys
			// added below change only this request's copies and never the shared global entries.
			for(int i=0;i<Global.PROJECTNAME_LIST.size();++i){
				proList.add(new HashMap((HashMap)Global.PROJECTNAME_LIST.get(i)));
			}
			// proList is never null; with no configured projects the loop is skipped and the
			// result is "[]".
			if(proList!=null&&proList.size()>0) {
				for(int i=0;i<proList.size();++i){
					//当前的项目名称
					String nowProName=((HashMap)proList.get(i)).get("projectName").toString();
					boolean hasAuth=false; // 是否有权限标识
					// This is a linear scan, so P projects against U granted rights cost up to P×U
					// name comparisons. Both lists need a non-null projectName, or toString
					// throws.
					for(int j=0;j<userData.size();++j){
						//用户拥有的项目名称
						String userProName=((HashMap)userData.get(j)).get("projectName").toString();  
						// The match is an exact, case-sensitive string comparison on project
						// names.
						if(nowProName.equals(userProName)){
							// 找到则有数据权限 退出循环
							hasAuth=true;  
							break;
						}
					}
					((HashMap)proList.get(i)).put("checked", hasAuth);  // 是否选中
					((HashMap)proList.get(i)).put("draggable", false);  // 不可拖动
					((HashMap)proList.get(i)).put("leaf", true);   // 叶子节点
					//赋值text
					((HashMap)proList.get(i)).put("text", ((HashMap)proList.get(i)).get("projectName").toString());  
				}
			}
			// Each element keeps the original project keys plus checked, draggable=false,
			// leaf=true and text, where text is a copy of projectName.
			JSONArray json = JSONArray.fromObject(proList);  // 获取json实例
			jsonStore=json.toString();   // 构造树形结构json
			return jsonStore;
		} catch (Exception ex) {  //捕获异常
			ex.printStackTrace(); // 打印日志
			throw new Exception(ex.getMessage());  // 抛出异常
		}
	}
	/******************************************************************
	 * 修改用户数据权限
	 * @param sqlMap 		SqlMap对象
	 * @param request 		HttpServletRequest对象
	 * @param response 		HttpServletResponse对象
	 ******************************************************************/
	public void doUpdate(SqlMapClient sqlMap, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		 PrintWriter pw=null;
		try {
			response.setCharacterEncoding("utf-8");  // 设置返回编码方式
			// The writer is opened before any work, so both the success and the failure message go
			// through it, and finally closes it.
			pw=response.getWriter();
			// split drops trailing empty strings but keeps inner ones. For example "3,,5," gives
			// ["3","","5"], and "" gives [""].
			String[] userDataAlList=request.getParameter("userDataAl").split(",");  //获取前台传入的数据权限列表
			String userId=request.getParameter("userID");   // 获取前台传入用的用户id
			// 查询条件
			HashMap<String,Object> where=new HashMap<String,Object>(); 
			where.put("userId",userId);  // 必须有用户id
			// This check always passes after split, so the delete always runs and the stored
			// rights end up equal to the submitted list. An empty parameter therefore clears every
			// right.
			if(userDataAlList!=null&&userDataAlList.length>0){
				//先删除后增加
				sqlMap.update("UserManage.delete_user_data",where);  // 调用方法删除用户所有的数据权限
				// The same where map is reused; userId stays fixed while menuId is overwritten on
				// each pass.
				for(int i=0;i<userDataAlList.length;++i){  // 前台传过来的数据权限id
					// Empty entries, such as the one between the commas in "3,,5", are skipped
					// instead of being inserted.
					if(!userDataAlList[i].equals("")){
						// 增加数据权限 id
						where.put("menuId", userDataAlList[i]);  
						// 增加数据权限
						sqlMap.update("UserManage.insert_user_data",where);
					}
				}
			}
			//构建返回信息执行成功
			pw.write("{success:true,msg:'授权用户数据权限成功！'}");  
		} catch (Exception e) {
			//捕获异常打印日志
			e.printStackTrace();  
			//构建返回信息执行失败
			pw.write("{success:false,msg:'授权用户数据权限失败！'}");  
			//抛出异常
			throw new Exception(e.getMessage());  
		} finally {
			// 最后关闭资源
			if(pw!=null) {
				// 关闭流资源
				pw.close();  
			}
		}
	}
}
