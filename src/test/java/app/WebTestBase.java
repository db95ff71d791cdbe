/*
 * Base for integration tests that send requests through the application's Spring MVC configuration
 * and check the database directly. A fresh MockMvc and MockHttpSession are made before each test.
 * All requests within one test share that session, so a login in one request carries into later
 * ones. query and execute take connections from the data source the application uses through
 * DBUtils, so controllers see rows written by tests and tests see rows written by controllers.
 */
package app;

import app.pub.database.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * 经项目自己的 DispatcherServlet 配置（dispatcher-servlet.xml）发请求，库为 scripts/db.sh 建的 backoffice_test
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextConfiguration("file:src/main/webapp/WEB-INF/dispatcher-servlet.xml")
public abstract class WebTestBase {
	@Autowired
	protected WebApplicationContext wac;
	protected MockMvc mvc;
	protected MockHttpSession session;

	@Before
	public void setUpMvc() {
		// Built from the injected web application context, so controllers and mappings come from
		// dispatcher-servlet.xml.
		mvc = MockMvcBuilders.webAppContextSetup(wac).build();
		// A new session per test keeps attributes such as login_user_id from leaking between
		// tests.
		session = new MockHttpSession();
	}

	/** 发请求，参数为名值对 */
	private MvcResult send(MockHttpServletRequestBuilder req, String... params) throws Exception {
		req.session(session);
		// params must hold name/value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name. Repeating a name adds a second value for it.
		for (int i = 0; i < params.length; i += 2) {
			req.param(params[i], params[i + 1]);
		}
		return mvc.perform(req).andReturn();
	}

	protected MvcResult get(String url, String... params) throws Exception {
		return send(MockMvcRequestBuilders.get(url), params);
	}

	/**
	 * Returns the whole response for callers that need bytes rather than text, such as the Excel
	 * export.
	 */
	protected MockHttpServletResponse postFor(String url, String... params) throws Exception {
		return send(MockMvcRequestBuilders.post(url), params).getResponse();
	}

	/** POST url，返回回复正文 */
	protected String post(String url, String... params) throws Exception {
		return postFor(url, params).getContentAsString();
	}

	/** flag 在前，其余名值对在后 */
	protected static String[] flag(String flag, String... params) {
		// E.g. flag("getJsonStore", "id", "5") gives flag, getJsonStore, id, 5, ready to pass to
		// get or post.
		String[] all = new String[params.length + 2];
		all[0] = "flag";
		all[1] = flag;
		System.arraycopy(params, 0, all, 2, params.length);
		return all;
	}

	/** 执行查询，values 依次绑定到 sql 的 ?，每行一个 HashMap，键为列名 */
	protected static List<HashMap> query(String sql, Object... values) throws Exception {
		// The connection comes from the application's data source and is closed in finally, even
		// when the query fails.
		Connection conn = DBUtils.getSqlMap(WebTestBase.class).getDataSource().getConnection();
		try {
			ResultSet rs = prepare(conn, sql, values).executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			List<HashMap> rows = new ArrayList<HashMap>();
			while (rs.next()) {
				HashMap row = new HashMap();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i), rs.getObject(i));
				}
				rows.add(row);
			}
			return rows;
		} finally {
			conn.close();
		}
	}

	/** 执行更新，values 依次绑定到 sql 的 ? */
	protected static void execute(String sql, Object... values) throws Exception {
		Connection conn = DBUtils.getSqlMap(WebTestBase.class).getDataSource().getConnection();
		try {
			prepare(conn, sql, values).executeUpdate();
			// The explicit commit makes the change visible to the controllers' own connections
			// before the next request.
			conn.commit();
		} finally {
			conn.close();
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object... values) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			// JDBC parameters are numbered from 1, so values[0] binds the first ?.
			ps.setObject(i + 1, values[i]);
		}
		return ps;
	}

	/** 不重复的帐号或名称 */
	protected static String unique(String prefix) {
		// The nanoTime suffix keeps accounts and names from colliding with rows left in the
		// database by earlier runs.
		return prefix + System.nanoTime();
	}
}
