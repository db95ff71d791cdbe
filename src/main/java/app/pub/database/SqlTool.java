/*
 * Runs a SQL query on a connection owned by the caller and copies every row into a HashMap keyed
 * by column label, so aliases in the SQL become the keys.
 */
package app.pub.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 直接执行 SQL 的工具
 */
public class SqlTool {

	/**
	 * 执行查询，每行一个 HashMap，键为列名
	 */
	public static ArrayList getMultDoc(String sql, Connection conn) throws Exception {
		ArrayList list = new ArrayList();
		Statement st = conn.createStatement();
		try {
			ResultSet rs = st.executeQuery(sql);
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				HashMap row = new HashMap();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					// When two columns share a label, only the later value is kept.
					row.put(meta.getColumnLabel(i), rs.getObject(i));
				}
				list.add(row);
			}
		} finally {
			// Closing the statement also closes its result set; the connection stays open for the
			// caller.
			st.close();
		}
		return list;
	}
}
