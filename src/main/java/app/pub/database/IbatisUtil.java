/*
 * Runs named iBatis statements with a HashMap of conditions. queryForPage returns one page plus
 * the total as a JSON-like string for grid stores, while queryForList returns all rows.
 */
package app.pub.database;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

/**
 * iBatis 查询工具
 */
public class IbatisUtil {

	/**
	 * 分页查询：请求参数 start、limit 定一页，总数取自 statementId + "Count"，返回 json
	 */
	public static String queryForPage(SqlMapClient sqlMap, HttpServletRequest request, HttpServletResponse response,
			HashMap where, String statementId) throws Exception {
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		List list;
		// Paging applies only when limit is non-empty. For example, start "20" and limit "10" skip
		// 20 rows and return at most 10. A missing or empty start counts as 0, and non-numeric
		// values throw NumberFormatException.
		if (limit != null && !limit.equals("")) {
			int skip = (start == null || start.equals("")) ? 0 : Integer.parseInt(start);
			list = sqlMap.queryForList(statementId, where, skip, Integer.parseInt(limit));
		} else {
			list = sqlMap.queryForList(statementId, where);
		}
		// The total ignores paging and needs a companion statement run with the same conditions,
		// e.g. "Org.list" pairs with "Org.listCount".
		Object total = sqlMap.queryForObject(statementId + "Count", where);
		// Keys are unquoted, e.g. {totalCount:3,root:[...]}, so the client parser must accept this
		// form.
		return "{totalCount:" + total + ",root:" + JSONArray.fromObject(list).toString() + "}";
	}

	public static List queryForList(SqlMapClient sqlMap, HttpServletRequest request, HttpServletResponse response,
			HashMap where, String statementId) throws Exception {
		return sqlMap.queryForList(statementId, where);
	}
}
