/*
 * Loads config.properties once and copies selected values into static fields at startup. getConfig
 * caches the parsed file and lets a JVM system property with the same key replace the file's
 * value. init then fills these fields and Global, creates the upload directory, and loads the
 * project list and system settings from the database. init must therefore run before any code
 * reads those fields.
 */
package app.pub.conf;

import app.pub.database.DBUtils;
import app.pub.global.Global;
import app.sysManage.setting.Setting;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

/**
 * 启动时读取系统配置 config.properties（同名系统属性优先）
 */
public class InitSystemConfig {
	public static String MAX_INACTIVE_TIME = "1800";	//会话最大空闲时间（秒）
	public static String UPLOAD_FILE_PATH = "";	//上传文件保存目录
	public static String DISPLAY_DELETE_DATA = "0";	//导出时是否包含已删除数据
	private static Properties config = null;

	/**
	 * Synchronized lazy load, so concurrent first callers parse the file only once. Later calls
	 * return the same Properties object, which DBUtils also hands to the iBatis builder.
	 */
	public static synchronized Properties getConfig() throws Exception {
		if (config == null) {
			Properties p = new Properties();
			InputStream in = InitSystemConfig.class.getClassLoader().getResourceAsStream("config.properties");
			p.load(in);
			in.close();
			for (String key : p.stringPropertyNames()) {
				// Only keys already in the file are looked up, so a system property the file lacks
				// is not added. For example, -DMAX_INACTIVE_TIME=600 replaces the file's value
				// with 600.
				p.setProperty(key, System.getProperty(key, p.getProperty(key)));
			}
			config = p;
		}
		return config;
	}

	public void init() throws Exception {
		Properties p = getConfig();
		Global.DATABASE_NAME = p.getProperty("DATABASE_NAME");
		MAX_INACTIVE_TIME = p.getProperty("MAX_INACTIVE_TIME");
		UPLOAD_FILE_PATH = p.getProperty("UPLOAD_FILE_PATH");
		DISPLAY_DELETE_DATA = p.getProperty("DISPLAY_DELETE_DATA");
		// mkdirs also creates missing parent directories and does nothing when the directory
		// exists. UPLOAD_FILE_PATH must be present in the file, because File rejects a null path.
		new File(UPLOAD_FILE_PATH).mkdirs();

		SqlMapClient sqlMap = DBUtils.getSqlMap(getClass());
		Global.PROJECTNAME_LIST = sqlMap.queryForList("UserManage.selectProjectList", null);	//项目列表
		// Passed null request and response, since no HTTP request exists at startup.
		Setting.initSysInfo(sqlMap, null, null);	//系统设置
	}
}
