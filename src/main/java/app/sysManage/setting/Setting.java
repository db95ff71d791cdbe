/*
 * Reads and updates the system settings, which the settings query returns as rows of column maps.
 * handleRequest opens a transaction and dispatches on the "flag" parameter: "getJsonStore" writes
 * the settings list as JSON, "doUpdateSubmit" writes submitted fields back and answers with a
 * status message, and any other value renders the settings page. The static helpers run the same
 * query on a SqlMapClient the caller passes in and never close it, so the caller owns the session.
 * initSysInfo copies selected columns into static Global fields shared by every request.
 */
package app.sysManage.setting;

import app.pub.base.BaseFormController;
import app.pub.database.DBUtils;
import app.pub.database.IbatisUtil;
import app.pub.global.Global;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class Setting extends BaseFormController 
{
	
    /**
     * 跟静态页面进行交互工作 通过request.getParameter("flag")进行对应的处理
     */
    public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
        // Both JSON branches write straight to the response and return null, so modelAndView stays
        // null for them.
        ModelAndView modelAndView = null;
        SqlMapClient sqlMap = null;
        
        try 
        {
            sqlMap = DBUtils.getSqlMap(this.getClass());
            
            // 开启事务！
            sqlMap.startTransaction();

            String flag = request.getParameter("flag");
            
            if (flag != null && flag.equals("getJsonStore")) 
            {
            	modelAndView = this.doGetJsonStore(sqlMap, request, response);
            }
            else if (flag != null && flag.equals("doUpdateSubmit")) 
            {
            	modelAndView = this.doUpdateSubmit(sqlMap, request, response);
            } 
            else 
            {
            	HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
            	// A plain page view returns here before the commit; the finally block still closes
            	// the session.
            	return toFinish("/WEB-ROOT/app/sysManage/setting/setting.jsp", resultMap,
            			request, response);
            }
            // The commit is reached only when a JSON branch returns normally; if doUpdateSubmit
            // throws, control jumps to the catch and the commit is skipped.
            sqlMap.commitTransaction();
        }
        catch (Exception e) 
        {
            // Exceptions are printed, not rethrown, so the caller receives the null modelAndView.
            e.printStackTrace();
        } 
        finally 
        {
            // 关闭事务！
            if (sqlMap != null) 
                DBUtils.closeSqlMap(sqlMap, this.getClass());
        }
        return modelAndView;

    }

    /**
   	 * 以json输出系统设置列表
   	 */
       public ModelAndView doGetJsonStore(SqlMapClient sqlMap, HttpServletRequest request,
                                        HttpServletResponse response) {

           PrintWriter pw = null;

           try {

               HashMap<String, Object> where = new HashMap<String, Object>();

               // The empty criteria map adds no filter; queryForPage also gets the request and
               // returns the JSON text written below.
               String json = IbatisUtil.queryForPage(sqlMap, request, response, where,
                       "SystemManage.selectSettingList");
               // The encoding must be set before getWriter, because a writer already obtained
               // keeps its earlier encoding.
               response.setCharacterEncoding("utf-8");
               pw = response.getWriter();
               pw.write(json);
           } catch (NumberFormatException e) {
               e.printStackTrace();
           } catch (Exception e) {
               e.printStackTrace();
           } finally {
               if (pw != null)
                   pw.close();
           }
           // Null tells the framework the response has already been written.
           return null;
       }
       
       /**
       * 获取系统设置信息
       */
    public static HashMap doGetSettingMap(SqlMapClient sqlMap, HttpServletRequest request,
            HttpServletResponse response) {
        HashMap settingMap = null;

        try {

            HashMap<String, Object> where = new HashMap<String, Object>();
            // Only the first row is used; with no rows, get(0) throws IndexOutOfBoundsException,
            // which is caught, and the method returns null.
            settingMap = (HashMap) IbatisUtil.queryForList(sqlMap, request, response, where,
                    "SystemManage.selectSettingList").get(0);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return settingMap;
    }


	/**
     * 将对记录的修改处理
     * 
     * @throws Exception
     */
	public ModelAndView doUpdateSubmit(SqlMapClient sqlMap, HttpServletRequest request,
            HttpServletResponse response) throws Exception 
	{

        PrintWriter pw = null;

        try 
        {
            // Several values come from parameters ending in "Hidden" and are stored under shorter
            // keys below: loginPageStyleHidden becomes loginPageStyle, while houTaiHidden,
            // qianTaiHidden and zhuCeHidden keep their names.
            String id = request.getParameter("id");
            String systemName = request.getParameter("systemName");
            String systemDesigner = request.getParameter("systemDesigner");
            String loginPageStyleHidden = request.getParameter("loginPageStyleHidden");
            String systemSkinHidden = request.getParameter("systemSkinHidden");
            String systemSkinName = request.getParameter("systemSkinName");
            String topPanDisplay = request.getParameter("topPanDisplayHidden");
            String southPanDisplay = request.getParameter("southPanDisplayHidden");
            String menuRegion = request.getParameter("menuRegionHidden");
            String menuCollapse = request.getParameter("menuCollapseHidden");
            String menuAnimate = request.getParameter("menuAnimateHidden");
            String menuBackground = request.getParameter("menuBackgroundHidden");
            String isApprove = request.getParameter("isApproveHidden");

            String houTaiHidden = request.getParameter("houTaiHidden");
            String qianTaiHidden = request.getParameter("qianTaiHidden");
            String zhuCeHidden = request.getParameter("zhuCeHidden");
            String buttonPlace = request.getParameter("buttonPlaceHidden");
            String searchPlace = request.getParameter("searchPlaceHidden");
            
            // The encoding is set before the writer is taken so the reply is written as UTF-8.
            response.setCharacterEncoding("utf-8");
            pw = response.getWriter();

            HashMap<String, Object> where = new HashMap<String, Object>();
            where.put("id", id);
            where.put("systemName", systemName);
            where.put("systemDesigner", systemDesigner);
            where.put("loginPageStyle", loginPageStyleHidden);
            where.put("systemSkin", systemSkinHidden);
            where.put("systemSkinName", systemSkinName);
            where.put("topPanDisplay", topPanDisplay);
            where.put("southPanDisplay", southPanDisplay);
            where.put("menuRegion", menuRegion);
            where.put("menuCollapse", menuCollapse);
            where.put("menuAnimate", menuAnimate);
            where.put("menuBackground", menuBackground);
            where.put("isApprove", isApprove);
            where.put("houTaiHidden", houTaiHidden);
            where.put("qianTaiHidden", qianTaiHidden);
            where.put("zhuCeHidden", zhuCeHidden);
            where.put("buttonPlace", buttonPlace);
            where.put("searchPlace", searchPlace);

            // All values go to updateSetting in one map; a parameter absent from the request is
            // put as null.
            sqlMap.update("SystemManage.updateSetting", where);
            // The success message is written only after update returns without throwing.
            pw.write("{success:true,msg:'修改系统设置成功！'}");
        } 
        catch (Exception e) 
        {
            pw.write("{success:false,msg:'修改系统设置失败！'}");
            e.printStackTrace();
            // Rethrowing makes handleRequest skip its commit.
            throw new Exception();
        } 
        finally 
        {
            if (pw != null)
                pw.close();
        }
        return null;

    }      
    
    public static void initSysInfo(SqlMapClient sqlMap, HttpServletRequest request,
            HttpServletResponse response)
    {

        try {
            HashMap<String, Object> where = new HashMap<String, Object>();
            List list =  IbatisUtil.queryForList(sqlMap, request, response, where,
                    "SystemManage.selectSettingList");
            // Exactly one row is required; zero or several rows leave the Global fields unchanged.
            if(list!=null && list.size()==1)
            {
            	// Global fields are static, so these values stay in effect for all requests until
            	// initSysInfo runs again.
            	Global.SYSTEM_NAME = ((HashMap)list.get(0)).get("systemName").toString();
            	Global.SYSTEM_DESIGNER = ((HashMap)list.get(0)).get("systemDesigner").toString();
            	Global.LOGINPAGE_STYLE = ((HashMap)list.get(0)).get("loginPageStyle").toString();
            	Global.SYSTEM_SKIN = ((HashMap)list.get(0)).get("systemSkin").toString();
            	Global.IS_APPROVE = ((HashMap)list.get(0)).get("isApprove").toString();
            	Global.BUTTON_PLACE = ((HashMap)list.get(0)).get("buttonPlace").toString();
            	Global.SEARCH_PLACE = ((HashMap)list.get(0)).get("searchPlace").toString();
            }
            
        } catch (Exception e) {
           
            e.printStackTrace();
        }
    }
    
    public static String getSetting(SqlMapClient sqlMap, HttpServletRequest request,
            HttpServletResponse response,String attr)
    {
    	// The empty string is the fallback whenever the lookup is skipped or fails.
    	String attrVal = "";
        try {
            HashMap<String, Object> where = new HashMap<String, Object>();
            List list =  IbatisUtil.queryForList(sqlMap, request, response, where,
                    "SystemManage.selectSettingList");
            // A null or empty attr skips the lookup; a valid one, such as "zhuCeZhuTi", returns
            // that column's value as text.
            if(list!=null && list.size()==1 && attr!=null && !attr.equals(""))
            {
            	attrVal = ((HashMap)list.get(0)).get(attr).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attrVal;
    }
}
