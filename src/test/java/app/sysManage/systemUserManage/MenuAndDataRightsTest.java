/*
 * Tests role menu rights, user menu rights and user project rights through their controllers. Each
 * right is saved by posting a comma-separated id list and read back as a JSON tree whose nodes
 * carry checked. checked collects the ticked ids in node order. Tests create their own users or
 * role ids, and those that touch shared settings clear them in finally. A user's menus are also
 * checked by logging in and reading login_user_menu.
 */
package app.sysManage.systemUserManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.WebTestBase;
import app.pub.global.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.junit.Test;
import org.springframework.web.servlet.ModelAndView;

/** RoleMenuManage、UserMenuManage、UserDataManage */
public class MenuAndDataRightsTest extends WebTestBase {

	/** 树 json 中 checked 的节点 id */
	private static List<Integer> checked(String json) {
		List<Integer> ids = new ArrayList<Integer>();
		JSONArray nodes = JSONArray.fromObject(json);
		for (int i = 0; i < nodes.size(); i++) {
			// Order follows the reply, so ids(2, 3) only equals a reply that lists 2 before 3.
			if (nodes.getJSONObject(i).getBoolean("checked")) {
				ids.add(nodes.getJSONObject(i).getInt("id"));
			}
		}
		return ids;
	}

	private static List<Integer> ids(int... values) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int v : values) {
			ids.add(v);
		}
		return ids;
	}

	private ModelAndView page(String url, String... params) throws Exception {
		return get(url, params).getModelAndView();
	}

	/** 注册一个新用户，返回其 id */
	private String newUser(String acct) throws Exception {
		// The registration reply is ignored; the id is looked up by account.
		post("/login.do", "flag", "doRegister", "userAcct", acct, "userName", "权限", "userPass", "pw");
		return query("select id from user_info where userAcct=?", acct).get(0).get("id").toString();
	}

	@Test
	public void pagesShowTheirIds() throws Exception {
		// Each page echoes its id parameters into the model.
		ModelAndView role = page("/roleMenuManage.do", "roleID", "7");
		assertEquals("/WEB-ROOT/app/sysManage/systemRoleManage/roleMenuManage.jsp", role.getViewName());
		assertEquals("7", role.getModel().get("roleID"));
		ModelAndView menu = page("/userMenuManage.do", "userID", "8", "from", "userManage");
		assertEquals("/WEB-ROOT/app/sysManage/systemUserManage/userMenuManage.jsp", menu.getViewName());
		assertEquals("8", menu.getModel().get("userID"));
		assertEquals("userManage", menu.getModel().get("from"));
		ModelAndView data = page("/userDataManage.do", "userID", "9");
		assertEquals("/WEB-ROOT/app/sysManage/systemUserManage/userDataManage.jsp", data.getViewName());
		assertEquals("9", data.getModel().get("userID"));
	}

	@Test
	public void roleGetsExactlyTheGivenMenus() throws Exception {
		// A role id taken from the clock avoids rights left by earlier runs; no role row is
		// created.
		String role = String.valueOf(System.nanoTime() % 1000000000);
		assertEquals("{success:true,msg:'授权角色菜单成功！'}", post("/roleMenuManage.do", "flag", "doUpdate", "roleID", role, "userMenuAl", "2,3"));
		assertEquals(ids(2, 3), checked(post("/roleMenuManage.do", "flag", "getRoleMenu", "roleID", role, "node", "1")));
		// A second save replaces rather than adds: saving 2,3 and then 4, leaves only 4, and the
		// trailing comma adds no empty id.
		post("/roleMenuManage.do", "flag", "doUpdate", "roleID", role, "userMenuAl", "4,");
		assertEquals(ids(4), checked(post("/roleMenuManage.do", "flag", "getRoleMenu", "roleID", role, "node", "1")));
		// node 0 asks for top-level menus. The first is the 系统管理 branch, which is not a leaf.
		JSONArray root = JSONArray.fromObject(post("/roleMenuManage.do", "flag", "getRoleMenu", "roleID", role, "node", "0"));
		assertEquals("系统管理", root.getJSONObject(0).getString("text"));
		assertEquals(false, root.getJSONObject(0).getBoolean("leaf"));
	}

	@Test
	public void userGetsExactlyTheGivenMenusAtNextLogin() throws Exception {
		String acct = unique("menu");
		String id = newUser(acct);
		assertEquals("{success:true,msg:'授权用户菜单成功！'}", post("/userMenuManage.do", "flag", "doUpdate", "userID", id, "userMenuAl", "2,3"));
		// Replacing 2,3 with 3,4 keeps only 3 and 4.
		post("/userMenuManage.do", "flag", "doUpdate", "userID", id, "userMenuAl", "3,4");
		assertEquals(ids(3, 4), checked(post("/userMenuManage.do", "flag", "getUserMenu", "from", "userManage", "userID", id, "node", "1")));
		post("/login.do", "flag", "doLogin", "username", acct, "password", "pw");
		List<Map> menus = (List<Map>) session.getAttribute("login_user_menu");
		// After login the new user has 2 menus, with systemUserManage.do second.
		assertEquals(2, menus.size());
		assertEquals("systemUserManage.do", menus.get(1).get("menu_todo"));
	}

	@Test
	public void defaultMenusWhenUserIsMinusOne() throws Exception {
		try {
			// userID -1 holds the default menus, which are not stored in user_menu; saving an
			// empty list clears them.
			post("/userMenuManage.do", "flag", "doUpdate", "userID", "-1", "userMenuAl", "2,12");
			assertEquals(ids(2, 12), checked(post("/userMenuManage.do", "flag", "getUserMenu", "from", "userManage", "userID", "-1", "node", "1")));
			assertEquals(0, query("select * from user_menu where userId=?", -1).size());
		} finally {
			post("/userMenuManage.do", "flag", "doUpdate", "userID", "-1", "userMenuAl", "");
		}
		assertEquals(ids(), checked(post("/userMenuManage.do", "flag", "getUserMenu", "from", "userManage", "userID", "-1", "node", "1")));
	}

	@Test
	public void frontDisplayMenusWhenFromSetting() throws Exception {
		try {
			// from=setting reads and writes the front display menus; an empty list clears them.
			assertEquals("{success:true,msg:'设置前台显示菜单成功！'}", post("/userMenuManage.do", "flag", "doUpdateFontDisplayMenu", "userMenuAl", "3,13"));
			assertEquals(ids(3, 13), checked(post("/userMenuManage.do", "flag", "getUserMenu", "from", "setting", "node", "1")));
		} finally {
			post("/userMenuManage.do", "flag", "doUpdateFontDisplayMenu", "userMenuAl", "");
		}
		assertEquals(ids(), checked(post("/userMenuManage.do", "flag", "getUserMenu", "from", "setting", "node", "1")));
		// Without from, the reply is empty.
		assertEquals("", post("/userMenuManage.do", "flag", "getUserMenu", "userID", "1", "node", "1"));
	}

	@Test
	public void userGetsExactlyTheGivenProjects() throws Exception {
		String id = newUser(unique("data"));
		assertEquals("{success:true,msg:'授权用户数据权限成功！'}", post("/userDataManage.do", "flag", "doUpdate", "userID", id, "userDataAl", "1,2"));
		post("/userDataManage.do", "flag", "doUpdate", "userID", id, "userDataAl", "1,3");
		// A second save replaces the projects: 1,2 and then 1,3 gives 1 and 3.
		assertEquals(ids(1, 3), checked(post("/userDataManage.do", "flag", "getUserMenu", "userID", id)));
		// Marking projects for a user leaves the maps in the shared Global.PROJECTNAME_LIST
		// without a checked entry.
		assertNull(((Map) Global.PROJECTNAME_LIST.get(0)).get("checked"));
		// Project nodes take their text from the project name, with 项目一 first.
		assertEquals("项目一", JSONArray.fromObject(post("/userDataManage.do", "flag", "getUserMenu", "userID", id)).getJSONObject(0).getString("text"));
	}
}
