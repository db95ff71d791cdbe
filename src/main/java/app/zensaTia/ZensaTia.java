/*
 * Edits the zhengwen field of one record chosen by artId. A request with flag=updateArtSubmit runs
 * updateArtSubmit, which writes its own reply, and commits only if it returns normally. Any other
 * request loads the current value through getArtContent and passes it with artId to zensaTia.jsp
 * through toFinish. Exceptions are printed and rethrown, and the session is closed in finally.
 */
package app.zensaTia;

import app.pub.base.BaseFormController;
import app.pub.database.DBUtils;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class ZensaTia extends BaseFormController{
	@Override
	public ModelAndView handleRequest(HttpServletRequest request,HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = null;
		SqlMapClient sqlMap = null;
		try {
			sqlMap = DBUtils.getSqlMap(getClass());
			sqlMap.startTransaction();
			
			String flag = request.getParameter("flag");
			String artId = request.getParameter("artId");
			
			if(flag!=null && flag.equals("updateArtSubmit")){
				modelAndView = updateArtSubmit(sqlMap,request,response);
				
				sqlMap.commitTransaction();
			}else{
				response.setCharacterEncoding("utf-8");
				HashMap<Object,Object> resultMap = new HashMap();
				resultMap.put("artId", artId);
				resultMap.put("artContent", getArtContent(sqlMap,artId));
				modelAndView =  toFinish("/WEB-ROOT/app/zensaTia/zensaTia.jsp", resultMap, request, response);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(sqlMap != null){DBUtils.closeSqlMap(sqlMap, getClass());}
		}
		return modelAndView;
	}
	/**
	 * Updates through Wenzhangguanli.updateObj1 with id and zhengwen taken from request
	 * parameters, then writes a success or failure body. It returns null because the response is
	 * already written.
	 */
	public ModelAndView updateArtSubmit(SqlMapClient sqlMap,HttpServletRequest request,HttpServletResponse response) throws Exception{
		PrintWriter pw = null;
		try {
			response.setCharacterEncoding("utf-8");
			pw = response.getWriter();
			HashMap<String,Object> where = new HashMap<String, Object>();
			String artId = request.getParameter("artId");
			where.put("id", artId);
			String content = request.getParameter("content");
			where.put("zhengwen", content);
			
			sqlMap.update("Wenzhangguanli.updateObj1",where);
			pw.write("{success:true,msg:'编辑成功！'}");
		} catch (Exception e) {
			pw.write("{success:false,msg:'编辑失败！'}");
			e.printStackTrace();
			throw e;
		}finally{
			if(pw != null){pw.close();}
		}
		return null;
	}
	public String getArtContent(SqlMapClient sqlMap,String artId) throws Exception{
		String content = "";
		try {
			HashMap<String, Object> where = new HashMap<String,Object>();
			where.put("id", artId);
			List list = sqlMap.queryForList("Wenzhangguanli.selecteList1",where);
			// Content is read only when exactly one row matches and its zhengwen is non-null. Zero
			// or several rows, or a null value, leave the empty string.
			if(list !=null && list.size() == 1 && ((HashMap)list.get(0)).get("zhengwen") != null){
				content = ((HashMap)list.get(0)).get("zhengwen").toString();
			}
			System.out.println("content===="+content);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return content;
	}
	
}
