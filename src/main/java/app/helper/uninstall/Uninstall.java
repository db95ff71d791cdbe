/*
 * Serves the uninstall tool. With flag "uninstall", doUninstall disables the menu row with id 6 by
 * setting menu_status to 0. It writes a JSON-style reply straight to the response and returns a
 * null view, after which handleRequest commits. Any other flag renders uninstall.jsp. The SqlMap
 * is always closed in finally.
 */
package app.helper.uninstall;

import app.pub.base.BaseFormController;
import app.pub.database.DBUtils;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 *   卸载工具
 */
public class Uninstall extends BaseFormController{

	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception{
		SqlMapClient sqlMap		=null;
		ModelAndView modelAndView = null;
		try {
			sqlMap			=DBUtils.getSqlMap(this.getClass());			//打开事务
			sqlMap.startTransaction();
			
			String flag		=request.getParameter("flag");
			
			if(flag !=null && flag.equals("uninstall")){
				modelAndView	=doUninstall(sqlMap, request, response);
				
				// The commit happens only if doUninstall returns normally; when it throws, control
				// jumps to the catch and the transaction is closed uncommitted.
				sqlMap.commitTransaction();
			} else {
				HashMap<Object, Object> resultMap	=new HashMap<Object, Object>();
				
				String url = "/WEB-ROOT/app/helper/uninstall/uninstall.jsp";
				modelAndView = toFinish(url, resultMap, request, response);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqlMap != null) {
				DBUtils.closeSqlMap(sqlMap,this.getClass());
			}
		}
		return modelAndView;
	}
	
	
	public ModelAndView doUninstall(SqlMapClient sqlMap, HttpServletRequest request, HttpServletResponse response) throws Exception{
		PrintWriter pw			=null;
		String sql				="";
		try{
			response.setCharacterEncoding("utf-8");
			pw				=response.getWriter();
			
			//停用对应菜单
			sql				="update menu_info set menu_status=0 where id=6 ";
			HashMap whereMap	=new HashMap();
			whereMap.put("dropTabSql", sql);
			// The SQL text travels as parameter "dropTabSql" to the mapped statement
			// "Util.dropTab", which here runs an update rather than a drop.
			sqlMap.update("Util.dropTab", whereMap);
			
			// This success reply is written before handleRequest commits.
			pw.write("{success:true,msg:'卸载操作成功！'}");
		}
		catch (Exception e) {
			// The error text is spliced into the single-quoted msg. The exception is then rethrown
			// so handleRequest skips its commit.
			pw.write("{success:false,msg:'卸载操作失败！"+e.getMessage()+"'}");
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		finally{
			if(pw != null){pw.close();}
		}
		
		// The reply was already written to the response, so no view is returned.
		return null;
	}
}
