/*
 * Builds per-table column listings for setup.jsp. Unless flag is getJsonStore, handleRequest opens
 * a transaction and stores getDbInfo's list of per-table column lists under tableList. getDbInfo
 * lists the schema's tables, minus a shorter exclusion set. For each table it queries the columns
 * joined to menu_info, with no menu_type or column filter.
 */
package app.helper.setup;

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

public class Setup extends BaseFormController{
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
			
			if(flag!=null && flag.equals("getJsonStore")){
				
				sqlMap.commitTransaction();
			}else{
				HashMap<Object,Object> resultMap = new HashMap<Object,Object>();
				resultMap.put("tableList", getDbInfo(sqlMap,request,response));
				modelAndView =  toFinish("/WEB-ROOT/app/helper/setup/setup.jsp", resultMap, request, response);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(sqlMap != null){
				DBUtils.closeSqlMap(sqlMap, getClass());
			}
		}
		return modelAndView;
	}
	
	
	/**
	 * Returns an empty list when no table names come back; otherwise one entry per name, in query
	 * order.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList getDbInfo(SqlMapClient sqlMap,HttpServletRequest request,HttpServletResponse response) throws Exception{
		try {
			ArrayList resultList = new ArrayList();
			HashMap map = new HashMap();
			String sql = "select distinct table_name from information_schema.columns  where table_schema='"+Global.DATABASE_NAME+"' and "
					+ "table_name <> 'user_info_detail' and table_name <> 'menu_info' and table_name <> 'organize_info'  and "
					+ "table_name <> 'system_info'  and table_name <> 'table_tongji' and table_name <> 'user_menu'  ";
			map.put("exeSql", sql);
			List list = sqlMap.queryForList("Util.exeSql", map);
			if(list!=null && list.size()>0){
				for(int i=0;i<list.size();i++){
					String tableName = ((HashMap)list.get(i)).get("table_name").toString();
					
					// cName is column_comment up to its first full-width opening parenthesis, so
					// 'Name（x）' gives 'Name'. With no such character, IF falls back to LENGTH and
					// the whole comment is kept. colLength is the text between the first '(' and
					// ')' of column_type, so 'decimal(10,2)' gives '10,2'.
					sql = "select a.column_name as eName , a.data_type as colType , a.column_comment, SUBSTRING(column_comment,1,   IF(INSTR(column_comment,'（') =0,LENGTH(column_comment),INSTR(column_comment,'（') -1 )    )  as cName , SUBSTRING(a.column_type,INSTR(a.column_type,'(') + 1,( INSTR(a.column_type,')') - INSTR(a.column_type,'(') ) -1  ) as colLength," +
							"b.menu_name,b.menu_table from information_schema.columns a ,menu_info b where a.table_schema='"+Global.DATABASE_NAME+"'  and " +
									"a.table_name='"+tableName+"' and a.table_name=b.menu_table ";
					
					ArrayList tableList = SqlTool.getMultDoc(sql,sqlMap.getCurrentConnection());
					
					resultList.add(tableList);
				}
				return resultList;
			}else{
				return resultList;
			}
			 
		} catch (Exception e) {
			e.printStackTrace();
			// The original exception is only printed; callers receive a new Exception with a fixed
			// message.
			throw new Exception("获取表结构出错！");
		}
	}
	

}
