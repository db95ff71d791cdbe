/*
 * Reads the logged-in user's menus and account from the session and builds the global map from
 * menu target to menu id. Both menu methods run the same statement. getLoginUserAllMenu passes the
 * session's login_user_id, while setAllSysMenuNo passes an empty condition map.
 */
package app.pub.sysInfo;

import app.pub.global.Global;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录用户和系统菜单信息
 */
public class SysInfo {

	/**
	 * 登录用户（session 的 login_user_id）可用的菜单
	 */
	public static List getLoginUserAllMenu(SqlMapClient sqlMap, HttpServletRequest request, HttpServletResponse response) throws Exception {
		HashMap where = new HashMap();
		where.put("userId", request.getSession().getAttribute("login_user_id"));
		return sqlMap.queryForList("UserManage.selectLoginUserMenu", where);
	}

	/**
	 * 设置系统菜单（menu_todo）和菜单id的对应关系
	 */
	public static void setAllSysMenuNo(SqlMapClient sqlMap) throws Exception {
		HashMap menuNo = new HashMap();
		// This map has no userId key, unlike the one in getLoginUserAllMenu, and every row
		// returned feeds the map.
		List list = sqlMap.queryForList("UserManage.selectLoginUserMenu", new HashMap());
		for (int i = 0; i < list.size(); i++) {
			HashMap menu = (HashMap) list.get(i);
			// A later row with the same menu_todo overwrites an earlier one.
			menuNo.put(menu.get("menu_todo"), menu.get("id"));
		}
		// The map is filled completely before it replaces the global one in a single assignment.
		Global.SYS_MENU_NO = menuNo;
	}

	public static String getLoginUserAcct(HttpServletRequest request, HttpServletResponse response) {
		// getSession(false) never creates a session; without one, the result is null.
		HttpSession session = request.getSession(false);
		return session == null ? null : (String) session.getAttribute("login_user_acct");
	}
}
