/*
 * Keeps one process-wide iBatis SqlMapClient built from SqlMapConfig.xml, with the system
 * configuration supplied as properties for the XML. It also ends per-thread transactions on that
 * client.
 */
package app.pub.database;

import app.pub.conf.InitSystemConfig;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import java.io.Reader;

/**
 * 数据库工具：提供 iBatis SqlMapClient
 */
public class DBUtils {
	private static SqlMapClient sqlMapClient = null;

	/**
	 * 获取按 SqlMapConfig.xml 建立的 SqlMapClient
	 */
	public static synchronized SqlMapClient getSqlMap(Class cls) throws Exception {
		// Built on the first call under the class lock; every later caller gets the same client.
		if (sqlMapClient == null) {
			Reader reader = Resources.getResourceAsReader("SqlMapConfig.xml");
			sqlMapClient = SqlMapClientBuilder.buildSqlMapClient(reader, InitSystemConfig.getConfig());
			reader.close();
		}
		return sqlMapClient;
	}

	/**
	 * 结束当前线程的事务，未提交的修改回滚
	 */
	public static void closeSqlMap(SqlMapClient sqlMap, Class cls) {
		if (sqlMap == null) {
			return;
		}
		// Failures are printed and swallowed, so callers in cleanup code carry on.
		try {
			sqlMap.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
