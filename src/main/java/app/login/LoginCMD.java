/*
 * Handles login, registration, logout and showing the login page, chosen by the "flag" parameter.
 * Each request opens one SqlMap transaction and passes it to the chosen method. doLogin,
 * doRegister and doQuit write a JSON-style reply directly and leave the view null. Any other flag,
 * or none, goes to doJump, which returns the login page view. doRegister and doQuit close the
 * SqlMap in their own finally blocks, and handleRequest's finally closes it again. Login and
 * registration commit only on their success paths, so every other path leaves the transaction
 * uncommitted.
 */
package app.login;

import app.pub.base.BaseFormController;
import app.pub.conf.InitSystemConfig;
import app.pub.database.DBUtils;
import app.pub.database.IbatisUtil;
import app.pub.date.DateUtil;
import app.pub.security.simlpleCry.SimlpleCryp;
import app.pub.sysInfo.SysInfo;
import app.sysManage.setting.Setting;
import app.sysManage.systemUserManage.SystemUserManage;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;

/**
 * @Description: 登录功能控制
 */
public class LoginCMD extends BaseFormController {

	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		SqlMapClient sqlMap = null;
		ModelAndView modelAndView = null;
		try {
			String flag = request.getParameter("flag");

			sqlMap = DBUtils.getSqlMap(this.getClass()); // 打开事务
			sqlMap.startTransaction();
			
			if (flag != null && flag.equals("doLogin")) {
				doLogin(sqlMap, request, response);
			} else if (flag != null && flag.equals("doRegister")) {
				doRegister(sqlMap, request, response);
			} else if (flag != null && flag.equals("doQuit")) {
				doQuit(sqlMap, request, response);
			} else {
				modelAndView	=doJump(sqlMap, request, response);
			}

		} catch (Exception e) {
			// Checked exceptions thrown by the called methods end up here and are only printed.
			e.printStackTrace();
		} finally {
			if (sqlMap != null) {
				DBUtils.closeSqlMap(sqlMap, this.getClass());
			}
		}
		return modelAndView;
	}

	/**
	 * 登录验证
	 */
	public void doLogin(SqlMapClient sqlMap, HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter pw = null;
		try {
			response.setCharacterEncoding("utf-8");
			pw = response.getWriter();

			String userAcct 		= request.getParameter("username");
			String userPass 		= request.getParameter("password");

			HashMap whereMap 		= new HashMap();
			whereMap.put("userAcctEqual", userAcct);
			// The password is encoded with the same key used at registration, so the query
			// compares encoded values. The other two keys limit matches to rows with delete flag 0
			// and status 1.
			whereMap.put("userPassEqual", SimlpleCryp.encodeString(SimlpleCryp.desKey, userPass)); // 给密码加密
			whereMap.put("deleteFlagHidden", "0");
			whereMap.put("statusSearch", "1");

			List userList	=sqlMap.queryForList("SystemManage.selectSysMemberList", whereMap);
			// Exactly one matching user is required; zero or several matches both give the
			// wrong-password reply.
			if (userList != null && userList.size() == 1) {

				//把登陆用户的信息放到seesion中
				HttpSession currentSession = request.getSession(false);
				// Reuses an existing session or creates one. changeSessionId requires a session to
				// exist, so one must be present first.
				if(currentSession == null){
					currentSession = request.getSession();
				}
				request.changeSessionId();	//登录后换新的session id，登录前的id不再有效
				// The configured time is parsed as seconds; a non-numeric value throws
				// NumberFormatException, which the catch below turns into the system-error reply.
				currentSession.setMaxInactiveInterval(Integer.parseInt(InitSystemConfig.MAX_INACTIVE_TIME)); //最大空闲时间
				currentSession.setAttribute("login_user_pass", whereMap.get("userPassEqual"));	//加密后的密码，不存明文
				currentSession.setAttribute("login_user_acct", userAcct);
				// These values are read from the single matched row; a missing key throws and ends
				// in the system-error reply.
				currentSession.setAttribute("login_user_id", ((HashMap) userList.get(0)).get("id").toString()); //登陆用户id
				currentSession.setAttribute("login_user_type", ((HashMap) userList.get(0)).get("userType").toString()); //登陆用户类型
				currentSession.setAttribute("login_user_name", ((HashMap) userList.get(0)).get("userName").toString()); //登陆用户姓名
				currentSession.setAttribute("login_user_menu", SysInfo.getLoginUserAllMenu(sqlMap, request, response)); //登陆用户可用的菜单权限
				
				SysInfo.setAllSysMenuNo(sqlMap);	//设置系统菜单和菜单id的对应关系
				
				Setting.initSysInfo(sqlMap, request, response);		//初始化配置参数

				// The commit comes after the menu and setting steps, so a failure in any of them
				// leaves the login uncommitted.
				sqlMap.commitTransaction();

				pw.write("{success:true}");
				System.out.println("success:true");
			} else {
				System.out.println("success:false");
				pw.write("{success:false,msg:'用户名密码不正确！'}");
			}

		} catch (RuntimeException e) {
			e.printStackTrace();
			pw.write("{success:false,msg:'系统异常！'}");
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}

	/**
	 * 注册
	 */
	public void doRegister(SqlMapClient sqlMap, HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter pw = null;
		try {
			response.setCharacterEncoding("utf-8");
			pw = response.getWriter();
			String userAcct 	= request.getParameter("userAcct");
			String userPass 	= request.getParameter("userPass");
			String userName 	= request.getParameter("userName");
			
			HashMap whereMap 	= new HashMap();
			whereMap.put("userAcct", userAcct);
			whereMap.put("userName", userName);
			whereMap.put("userPass", SimlpleCryp.encodeString(SimlpleCryp.desKey, userPass)); // 给密码加密
			// Self-registered users always get user type 2.
			whereMap.put("userType", 2);
			whereMap.put("userAge", null);
			whereMap.put("userSexHidden", null);
			whereMap.put("userPhone", null);
			whereMap.put("bumen", null);
			whereMap.put("zhiwei", null);
			whereMap.put("idcard", null);
			whereMap.put("userDetail", null);
			whereMap.put("userDoc", null);
			
			//检测登录名是否重复
			if(!SystemUserManage.isUniqueUserAcct(sqlMap, userAcct, null)){
				pw.write("{success:false,msg:'登录帐号重复，请修改！'}");
				// Returning here still runs the finally block, which closes the writer and SqlMap
				// without committing.
				return;
			}
			
			//新增详细信息
			int maxUserId	=SystemUserManage.getMaxUserId(sqlMap);
			// The new id is the current maximum plus one, e.g. a maximum of 41 gives id 42. The
			// same id is used for both inserts.
			whereMap.put("id", maxUserId+1);
			whereMap.put("registerTime", DateUtil.parse(new Date(), "yyyy-MM-dd"));
			sqlMap.insert("SystemManage.insertSysUserInfoDetail", whereMap);
			
			//根据系统配置判断注册是否需要审核
			whereMap.put("deleteFlag", 0);
			HashMap where	=new HashMap();
			List list		=IbatisUtil.queryForList(sqlMap, request, response, where, "SystemManage.selectSettingList");
			// isApprove "0" gives status 1 and "1" gives status 0; any other value leaves status
			// unset. No settings row, or more than one, gives status 1. doLogin only accepts
			// status 1, so a user saved with status 0 cannot log in until the status changes.
			if(list != null){
				if(list.size() == 1){
					String isApprove	=((HashMap)list.get(0)).get("isApprove").toString();
					if(isApprove.equals("0")){
						whereMap.put("status", 1);
					} else if(isApprove.equals("1")){
						whereMap.put("status", 0);
					}
				} else {
					whereMap.put("status", 1);
				}
			} else {
				whereMap.put("status", 1);
			}
			
			//新增简单信息
			sqlMap.insert("SystemManage.insertSysUserInfo", whereMap);
			sqlMap.commitTransaction();
			
			pw.write("{success:true}");
		} catch (RuntimeException e) {
			e.printStackTrace();
			pw.write("{success:false,msg:'注册新用户失败！'}");
		} finally {
			if (pw != null) {
				pw.close();
			}
			if(sqlMap != null){
				DBUtils.closeSqlMap(sqlMap, this.getClass());
			}
		}
	}
	
	/**
	 * 退出  
	 */
	public void doQuit(SqlMapClient sqlMap, HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter pw = null;
		try {
			response.setCharacterEncoding("utf-8");
			pw = response.getWriter();
			//注销当前session
			HttpSession currentSession	=request.getSession(false);
			if(currentSession != null){
				currentSession.invalidate();
			}
			
			pw.write("{success:true}");
		} catch (RuntimeException e) {
			e.printStackTrace();
			pw.write("{success:false,msg:'退出失败！'}");
		} finally {
			if (pw != null) {
				pw.close();
			}
			if(sqlMap != null){
				DBUtils.closeSqlMap(sqlMap, this.getClass());
			}
		}
	}
	
	/**
	 * 跳转页面   
	 */
	public ModelAndView doJump(SqlMapClient sqlMap, HttpServletRequest request, HttpServletResponse response) throws Exception {
		HashMap resultMap	=new HashMap();
		String jumpPage="";
		try {
			resultMap.put("message", "");
			//获取页面传递的参数
			String htzt 			= request.getParameter("htzt");
			String qtzt				=request.getParameter("qtzt");
			String dlzt				=request.getParameter("dlzt");
			
			HttpSession currentSession = request.getSession(false);
			// A session is created if needed so the theme parameters can be stored.
			if(currentSession == null){
				currentSession = request.getSession();
			}
			//设置到seesion
			if(htzt != null && !htzt.equals("")){
				currentSession.setAttribute("login_user_htzt", htzt); //登录页面的后台专题
			}
			if(qtzt != null && !qtzt.equals("")){
				currentSession.setAttribute("login_user_qtzt", qtzt); //前台登录页面的专题
			}
			if(dlzt != null && !dlzt.equals("")){
				currentSession.setAttribute("login_user_dlzt", dlzt); //登录页面的专题
			}
			
			
			//根据系统配置选择登录页面样式
			
			HashMap where 	=new HashMap();
			List list		=IbatisUtil
					.queryForList(sqlMap, request, response, where, "SystemManage.selectSettingList");
			if(list != null){
				if(list.size() == 1){
					// A loginPageStyle of "2" gives "/WEB-ROOT/app/login/style2/login.html". A
					// null value throws on toString; that exception is caught below and leaves
					// jumpPage empty.
					String loginPageStyle		=((HashMap)list.get(0)).get("loginPageStyle").toString();
					if(loginPageStyle != null && !loginPageStyle.equals("")){
						jumpPage	="/WEB-ROOT/app/login/style"+loginPageStyle+"/login.html";
					} else {
						jumpPage	="/WEB-ROOT/app/login/style1/login.html";
					}
					
				} else {
					jumpPage	="/WEB-ROOT/app/login/style1/login.html";
				}
			} else {
				jumpPage	="/WEB-ROOT/app/login/style1/login.html";
			}
			//专题优先，使用专题的登录页面
			if(dlzt != null && !dlzt.equals("") && isStyleName(dlzt)){
				jumpPage	="/WEB-ROOT/app/login/style"+dlzt+"/login.html";
			}
			
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		
		// After a runtime exception, the view name is whatever was set before the failure,
		// possibly the empty string.
		return new ModelAndView(jumpPage, resultMap);
	}

	/**
	 * 登录页面样式名只能是 style 目录名的一部分
	 */
	private static boolean isStyleName(String style) {
		// Rejects path separators, the characters '?', ';', '#' and '%', and any "..". For
		// example, "2" passes while "2/../x" fails.
		return style.indexOf('/') < 0 && style.indexOf('\\') < 0 && style.indexOf('?') < 0
				&& style.indexOf(';') < 0 && style.indexOf('#') < 0 && style.indexOf('%') < 0
				&& !style.contains("..");
	}
}
