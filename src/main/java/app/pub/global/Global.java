/*
 * Process-wide mutable settings held in static fields. Startup code and SysInfo write them, their
 * values change after a settings update, and every request sees the same values.
 */
package app.pub.global;

import java.util.HashMap;
import java.util.List;

/**
 * 全局变量
 */
public class Global {
	public static String DATABASE_NAME = "";	//数据库名
	public static String SYSTEM_NAME = "";
	public static String SYSTEM_DESIGNER = "";
	public static String LOGINPAGE_STYLE = "1";
	public static String SYSTEM_SKIN = "";
	public static String IS_APPROVE = "0";	//注册是否需要审核
	public static String BUTTON_PLACE = "";
	public static String SEARCH_PLACE = "";
	public static List PROJECTNAME_LIST = null;	//项目列表
	/**
	 * Replaced as a whole by SysInfo.setAllSysMenuNo, with menu_todo values as keys.
	 */
	public static HashMap SYS_MENU_NO = new HashMap();	//系统菜单和菜单id的对应关系
}
