/*
 * Tests login, registration, logout and the login and register pages through /login.do and
 * RegisterServlet. Each POST selects an action with flag, and replies are short JSON-like strings
 * compared as exact text. Session attributes set by a login stay in the shared test session.
 * Registration tests use unique accounts, and the test that turns on approval turns it off again
 * in finally.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.WebTestBase;
import app.register.RegisterServlet;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class LoginCMDTest extends WebTestBase {
	private static final String OK = "{success:true}";
	/**
	 * The same reply covers a wrong password, an empty account and an unapproved account, so the
	 * reply does not tell them apart.
	 */
	private static final String WRONG = "{success:false,msg:'用户名密码不正确！'}";

	@Test
	public void loginPageFollowsSettingAndStyleParameter() throws Exception {
		// dlzt, htzt and qtzt are copied into the session under the login_user_ prefix. style1
		// follows the default login style setting.
		String url = get("/login.do", "dlzt", "1", "htzt", "h", "qtzt", "q").getResponse().getForwardedUrl();
		assertEquals("/WEB-ROOT/app/login/style1/login.html", url);
		assertEquals("1", session.getAttribute("login_user_dlzt"));
		assertEquals("h", session.getAttribute("login_user_htzt"));
		assertEquals("q", session.getAttribute("login_user_qtzt"));
	}

	@Test
	public void adminLogsInAndSessionHoldsUser() throws Exception {
		String idBefore = session.getId();
		assertEquals(OK, post("/login.do", "flag", "doLogin", "username", "admin", "password", "admin"));
		// A successful login issues a new session id.
		assertNotEquals(idBefore, session.getId());
		// The session keeps the userPass column value stored for user 1.
		assertEquals(query("select userPass from user_info where id=?", 1).get(0).get("userPass"), session.getAttribute("login_user_pass"));
		assertEquals("admin", session.getAttribute("login_user_acct"));
		assertEquals("1", session.getAttribute("login_user_id"));
		assertEquals("1", session.getAttribute("login_user_type"));
		assertEquals("管理员", session.getAttribute("login_user_name"));
		List menus = (List) session.getAttribute("login_user_menu");
		// Index 1 of the admin's menu list is setting.do.
		assertEquals("setting.do", ((HashMap) menus.get(1)).get("menu_todo"));
	}

	@Test
	public void wrongPasswordOrEmptyAccountIsRefused() throws Exception {
		assertEquals(WRONG, post("/login.do", "flag", "doLogin", "username", "admin", "password", "bad"));
		assertEquals(WRONG, post("/login.do", "flag", "doLogin", "username", "", "password", "admin"));
		assertNull(session.getAttribute("login_user_acct"));
	}

	@Test
	public void registeredAccountLogsInAndTakenAccountIsRefused() throws Exception {
		String acct = unique("reg");
		assertEquals(OK, post("/login.do", "flag", "doRegister", "userAcct", acct, "userName", "张三", "userPass", "pw"));
		// A second registration with the same account is refused and leaves a single row.
		assertEquals("{success:false,msg:'登录帐号重复，请修改！'}",
				post("/login.do", "flag", "doRegister", "userAcct", acct, "userName", "李四", "userPass", "pw2"));
		assertEquals(1, query("select id from user_info where userAcct=?", acct).size());
		assertEquals(OK, post("/login.do", "flag", "doLogin", "username", acct, "password", "pw"));
		assertEquals("张三", session.getAttribute("login_user_name"));
	}

	@Test
	public void registrationNeedsApprovalWhenSettingSaysSo() throws Exception {
		String acct = unique("appr");
		// isApprove 1 makes new accounts wait for approval. It is reset in finally so other tests
		// can register freely.
		execute("update system_info set isApprove=?", "1");
		try {
			assertEquals(OK, post("/login.do", "flag", "doRegister", "userAcct", acct, "userName", "王五", "userPass", "pw"));
		} finally {
			execute("update system_info set isApprove=?", "0");
		}
		// Unapproved accounts are stored with status 0 and cannot log in.
		assertEquals(0, ((Number) query("select status from user_info where userAcct=?", acct).get(0).get("status")).intValue());
		assertEquals(WRONG, post("/login.do", "flag", "doLogin", "username", acct, "password", "pw"));
	}

	@Test
	public void quitEndsSession() throws Exception {
		post("/login.do", "flag", "doLogin", "username", "admin", "password", "admin");
		assertEquals(OK, post("/login.do", "flag", "doQuit"));
		assertTrue(session.isInvalid());
	}

	@Test
	public void registerPageFollowsSetting() throws Exception {
		// RegisterServlet is called directly with the web application's servlet context, not
		// through MockMvc. The default setting gives style1.
		MockHttpServletRequest request = new MockHttpServletRequest(wac.getServletContext(), "GET", "/register.do");
		MockHttpServletResponse response = new MockHttpServletResponse();
		new RegisterServlet().doGet(request, response);
		assertEquals("/WEB-ROOT/app/register/style1/register.html", response.getForwardedUrl());
	}
}
