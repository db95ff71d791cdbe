/*
 * Tests /setting.do: the page, the JSON store of the single settings row, and an update whose
 * effects show up in the login page, the register page, registration approval and Global. The
 * update helper posts every settings field and takes the login style, approval flag and register
 * page as parameters. The test restores the defaults in finally.
 */
package app.sysManage.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.WebTestBase;
import app.pub.global.Global;
import app.register.RegisterServlet;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class SettingTest extends WebTestBase {

	private String update(String name, String style, String isApprove, String zhuCe) throws Exception {
		return post("/setting.do", "flag", "doUpdateSubmit", "id", "1", "systemName", name, "systemDesigner", "设计者",
				"loginPageStyleHidden", style, "systemSkinHidden", "default", "systemSkinName", "默认",
				"topPanDisplayHidden", "1", "southPanDisplayHidden", "1", "menuRegionHidden", "west",
				"menuCollapseHidden", "0", "menuAnimateHidden", "1", "menuBackgroundHidden", "",
				"isApproveHidden", isApprove, "houTaiHidden", "1", "qianTaiHidden", "1", "zhuCeHidden", zhuCe,
				"buttonPlaceHidden", "top", "searchPlaceHidden", "top");
	}

	private String forwardOf(String url) throws Exception {
		return get(url).getResponse().getForwardedUrl();
	}

	@Test
	public void pageAndJsonStore() throws Exception {
		assertEquals("/WEB-ROOT/app/sysManage/setting/setting.jsp", forwardOf("/setting.do"));
		String json = post("/setting.do", "flag", "getJsonStore");
		// The store holds exactly one row, and the register page is stored as style/page, e.g.
		// 1/register.html.
		assertTrue(json, json.startsWith("{totalCount:1,root:[{") && json.contains("\"zhuCeZhuTi\":\"1/register.html\""));
	}

	@Test
	public void updateChangesRowAndTakesEffect() throws Exception {
		try {
			assertEquals("{success:true,msg:'修改系统设置成功！'}", update("新系统", "2", "1", "2/register.html"));
			// Login style 2 takes effect on the next request.
			assertEquals("/WEB-ROOT/app/login/style2/login.html", forwardOf("/login.do"));
			MockHttpServletResponse response = new MockHttpServletResponse();
			new RegisterServlet().doGet(new MockHttpServletRequest(wac.getServletContext()), response);
			assertEquals("/WEB-ROOT/app/register/style2/register.html", response.getForwardedUrl());

			String acct = unique("set");
			assertEquals("{success:true}", post("/login.do", "flag", "doRegister", "userAcct", acct, "userName", "赵六", "userPass", "pw"));
			// With approval on, the newly registered account is refused at login.
			assertEquals("{success:false,msg:'用户名密码不正确！'}", post("/login.do", "flag", "doLogin", "username", acct, "password", "pw"));

			post("/login.do", "flag", "doLogin", "username", "admin", "password", "admin");
			// After an admin login, Global holds the new name, style and approval flag.
			assertEquals("新系统", Global.SYSTEM_NAME);
			assertEquals("2", Global.LOGINPAGE_STYLE);
			assertEquals("1", Global.IS_APPROVE);
		} finally {
			update("后台管理系统", "1", "0", "1/register.html");
			// Global.IS_APPROVE is also reset directly, because Global is static and shared with
			// later tests in the same JVM.
			Global.IS_APPROVE = "0";
		}
	}
}
