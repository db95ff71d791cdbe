/*
 * Serves a page listing the database tables that are tied to menus. Unless flag is getJsonStore,
 * handleRequest opens an iBATIS session and transaction and has getDbInfo query information_schema
 * joined with menu_info. It stores the rows under tableList and passes them to toFinish with
 * code.jsp. The session is closed in finally whichever branch ran.
 */
package app.helper.code;

import app.pub.base.BaseFormController;
import app.pub.database.DBUtils;
import app.pub.database.SqlTool;
import app.pub.global.Global;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class Code extends BaseFormController{
	public String data_right="";
	public String export_excel="";
	@SuppressWarnings("unchecked")
	@Override
	public ModelAndView handleRequest(HttpServletRequest request,HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = null;
		SqlMapClient sqlMap = null;
		try {
			sqlMap = DBUtils.getSqlMap(getClass());
			sqlMap.startTransaction();
			
			String flag = request.getParameter("flag");
			
			// A getJsonStore request only commits and leaves modelAndView null.
			if(flag!=null && flag.equals("getJsonStore")){
				
				sqlMap.commitTransaction();
			}else{
				HashMap<Object,Object> resultMap = new HashMap<Object,Object>();
				resultMap.put("tableList", getDbInfo(sqlMap,request,response));
				modelAndView =  toFinish("/WEB-ROOT/app/helper/code/code.jsp", resultMap, request, response);
			}
			
		} catch (Exception e) {
			// Any failure, including the one getDbInfo rethrows, is only printed here, so null is
			// returned.
			e.printStackTrace();
		}finally{
			if(sqlMap != null){
				DBUtils.closeSqlMap(sqlMap, getClass());
			}
		}
		return modelAndView;
	}
	
	
	public List getDbInfo(SqlMapClient sqlMap,HttpServletRequest request,HttpServletResponse response) throws Exception{
		try {
			// menu_todo is cut before its first dot, so 'abc.do' gives 'abc'; with no dot INSTR is
			// 0 and the length is -1, for which MySQL returns an empty string. The join keeps only
			// tables named in some menu_info.menu_table. distinct collapses the one row per column
			// that information_schema.columns would otherwise give.
			String sql = "select distinct a.table_name,b.menu_name, SUBSTR(b.menu_todo ,1,INSTR(b.menu_todo,'.')-1   ) as menu_todo from information_schema.columns a ,menu_info b  where a.table_schema='"+Global.DATABASE_NAME+"' and "
					+ "a.table_name <> 'user_info_detail' and a.table_name <> 'menu_info' and a.table_name <> 'organize_info'  and "
					+ "a.table_name <> 'system_info'  and a.table_name <> 'table_tongji' and a.table_name <> 'user_menu'  and "
					+ "a.table_name=b.menu_table ";
			ArrayList list = SqlTool.getMultDoc(sql,sqlMap.getCurrentConnection());
			
			return list;
			 
		} catch (Exception e) {
			e.printStackTrace();
			// The cause is only printed; callers see a new Exception with a fixed message.
			throw new Exception("获取功能代码对照信息出错！");
		}
	}
	

}
