/*
 * Exercises the system-user controller end to end through MockMvc, checking each action's reply
 * and then its effect on the JSON list, the saved attachment, the user_info table and /login.do.
 * submit hand-builds the multipart body that add and the update tests send. list and idOf read
 * rows back by account. Each test makes its own accounts through unique. The approval test changes
 * the static Global.IS_APPROVE and restores it in a finally block.
 */
package app.sysManage.systemUserManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.WebTestBase;
import app.pub.conf.InitSystemConfig;
import app.pub.global.Global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import jxl.Workbook;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

public class SystemUserManageTest extends WebTestBase {
	private static final String U = "/systemUserManage.do";
	/**
	 * Exact body /login.do returns on a successful login; the tests compare against it with
	 * assertEquals.
	 */
	private static final String LOGIN_OK = "{success:true}";

	/** 按页面的顺序发 multipart（GB2312）：帐号、姓名、密码、确认密码、类型、年龄、性别、电话、部门、职位、身份证、说明，然后是附件 */
	private String submit(String query, String fileName, String acct, String pass, String type) throws Exception {
		String b = "----boundary";
		String[][] fields = { { "userAcct", acct }, { "userName", "测试用户" }, { "userPass", pass }, { "userPass2", pass },
				{ "userType", type }, { "userAge", "30" }, { "userSex", "男" }, { "userPhone", "13800000000" },
				{ "bumen", "研发部" }, { "zhiwei", "工程师" }, { "idcard", "110101" }, { "userDetail", "说明" } };
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String[] f : fields) {
			// Each part is a boundary line, one Content-Disposition header, a blank line, then the
			// value. The whole part is encoded as GB2312, so the Chinese values go out as GB2312
			// bytes.
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("GB2312"));
		}
		// The file part goes last, with body "附件" plus the file name, and the closing boundary
		// ends in "--". For fileName "a1.txt" the body is "附件a1.txt", which
		// addListsUserSavesFileAndLogsIn reads back from disk.
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"userDoc\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: text/plain\r\n\r\n附件" + fileName + "\r\n--" + b + "--\r\n").getBytes("GB2312"));
		// The action and its parameters such as flag, id and isChangeAttach ride in the query
		// string, while the form fields travel in the body; only the response text is returned.
		return mvc.perform(MockMvcRequestBuilders.post(U + "?" + query).contentType("multipart/form-data; boundary=" + b)
				.content(body.toByteArray())).andReturn().getResponse().getContentAsString();
	}

	private String add(String acct, String pass, String type) throws Exception {
		// The upload is named from the account, so for account "u1" the file is "au1.txt".
		return submit("flag=doAddSubmit", "a" + acct + ".txt", acct, pass, type);
	}

	private JSONArray list(String... filters) throws Exception {
		// filters are name/value pairs in alternating order, sent with flag=getJsonStore; the rows
		// come from the reply's "root" array.
		return JSONObject.fromObject(post(U, flag("getJsonStore", filters))).getJSONArray("root");
	}

	private String idOf(String acct) throws Exception {
		// Takes the first matching row, so the account must already exist or getJSONObject(0)
		// fails.
		return list("userAcctSearch", acct).getJSONObject(0).getString("id");
	}

	private String login(String acct, String pass) throws Exception {
		return post("/login.do", "flag", "doLogin", "username", acct, "password", pass);
	}

	@Test
	public void page() throws Exception {
		assertEquals("/WEB-ROOT/app/sysManage/systemUserManage/systemUserManage.jsp", get(U).getResponse().getForwardedUrl());
		// A "from" request parameter must be copied into the page model unchanged.
		assertEquals("x", get(U, "from", "x").getModelAndView().getModel().get("from"));
	}

	@Test
	public void addListsUserSavesFileAndLogsIn() throws Exception {
		String acct = unique("add");
		assertEquals("{success:true,msg:'新增系统用户成功！'}", add(acct, "pw", "2"));
		JSONObject row = list("userAcctSearch", acct).getJSONObject(0);
		assertEquals("测试用户", row.getString("userName"));
		assertEquals("研发部", row.getString("bumen"));
		File doc = new File(InitSystemConfig.UPLOAD_FILE_PATH + "a" + acct + ".txt");
		assertEquals(doc.getPath(), new File(row.getString("userDoc")).getPath());
		assertEquals("附件a" + acct + ".txt", new String(Files.readAllBytes(doc.toPath()), "GB2312"));
		assertEquals(LOGIN_OK, login(acct, "pw"));
		String other = unique("same");
		// Uploads a file with the same name under a new account; the stored path must differ, so
		// the second upload does not reuse the first row's path.
		submit("flag=doAddSubmit", "a" + acct + ".txt", other, "pw", "2");
		assertNotEquals(row.getString("userDoc"), list("userAcctSearch", other).getJSONObject(0).getString("userDoc"));
	}

	@Test
	public void failedAddLeavesNothingBehind() throws Exception {
		// String.format pads an empty string to 50 spaces, which become 50 'x' characters appended
		// to the account; the add must answer success:false, and the next add must still succeed.
		assertTrue(add(unique("long") + String.format("%50s", "").replace(' ', 'x'), "pw", "2").startsWith("{success:false"));
		assertEquals("{success:true,msg:'新增系统用户成功！'}", add(unique("next"), "pw", "2"));
	}

	@Test
	public void accountMustBeUniqueOnAddAndEdit() throws Exception {
		String acct = unique("uni");
		String other = unique("oth");
		add(acct, "pw", "2");
		add(other, "pw", "2");
		assertEquals("{success:false,msg:'用户帐号重复！'}", add(acct, "pw2", "2"));
		// The refused duplicate must leave exactly one row for the account.
		assertEquals(1, query("select id from user_info where userAcct=?", acct).size());
		String id = idOf(other);
		assertTrue(submit("flag=doUpdateSubmit&isChangeAttach=0&id=" + id, "", acct, "pw", "2").contains("用户帐号重复"));
		assertEquals(other, list("id", id, "userAcctSearch", other).getJSONObject(0).getString("userAcct"));
		assertEquals("{success:true,msg:'编辑系统用户成功！'}", submit("flag=doUpdateSubmit&isChangeAttach=0&id=" + id, "", other, "pw", "2"));
	}

	@Test
	public void updateChangesRowPasswordAndAttachment() throws Exception {
		String acct = unique("upd");
		add(acct, "old", "2");
		String id = idOf(acct);
		String firstDoc = list("userAcctSearch", acct).getJSONObject(0).getString("userDoc");
		// isChangeAttach=0 keeps the old attachment path even though b.txt is sent, while the
		// account and password still change.
		assertEquals("{success:true,msg:'编辑系统用户成功！'}", submit("flag=doUpdateSubmit&isChangeAttach=0&id=" + id, "b.txt", acct + "x", "new", "2"));
		assertEquals(firstDoc, list("userAcctSearch", acct + "x").getJSONObject(0).getString("userDoc"));
		assertEquals(LOGIN_OK, login(acct + "x", "new"));
		assertEquals("{success:false,msg:'用户名密码不正确！'}", login(acct + "x", "old"));
		// With isChangeAttach=1 the new file replaces the stored path.
		submit("flag=doUpdateSubmit&isChangeAttach=1&id=" + id, "n" + acct + ".txt", acct + "x", "new", "2");
		assertTrue(list("userAcctSearch", acct + "x").getJSONObject(0).getString("userDoc").endsWith("n" + acct + ".txt"));
	}

	@Test
	public void deleteAndStatusControlListAndLogin() throws Exception {
		String acct = unique("del");
		add(acct, "pw", "2");
		String id = idOf(acct);
		// deleteFlag 1 hides the row from the list and blocks login; deleteFlag 0 restores both.
		assertEquals("{success:true,msg:'删除系统用户成功！'}", post(U, "flag", "doDeleOrUnDele", "id", id, "deleteFlag", "1"));
		assertEquals(0, list("userAcctSearch", acct).size());
		assertTrue(login(acct, "pw").startsWith("{success:false"));
		assertEquals("{success:true,msg:'解冻系统用户成功！'}", post(U, "flag", "doDeleOrUnDele", "id", id, "deleteFlag", "0"));
		assertEquals(LOGIN_OK, login(acct, "pw"));

		assertEquals("{success:true,msg:'修改用户状态成功！'}", post(U, "flag", "doUpdateStatus", "id", id, "status", "0"));
		assertTrue(login(acct, "pw").startsWith("{success:false"));
		post(U, "flag", "doUpdateStatus", "id", id, "status", "1");
		assertEquals(LOGIN_OK, login(acct, "pw"));
		// Omitting the status parameter must give the failure reply.
		assertEquals("{success:false,msg:'修改用户状态失败！'}", post(U, "flag", "doUpdateStatus", "id", id));
	}

	@Test
	public void approvalSettingStopsNewUsersButNotAdministrators() throws Exception {
		String user = unique("usr");
		String admin = unique("adm");
		Global.IS_APPROVE = "1";
		try {
			add(user, "pw", "2");
			add(admin, "pw", "1");
		} finally {
			Global.IS_APPROVE = "0";
		}
		// With approval on, type "2" users start at status 0, while type "1" users start at status
		// 1 and can log in at once.
		assertEquals(0, list("userAcctSearch", user).getJSONObject(0).getInt("status"));
		assertEquals(1, list("userAcctSearch", admin).getJSONObject(0).getInt("status"));
		assertEquals(LOGIN_OK, login(admin, "pw"));
	}

	@Test
	public void listFiltersAndOwnAccount() throws Exception {
		String acct = unique("flt");
		add(acct, "pw", "2");
		assertEquals(1, list("userAcctSearch", acct, "userNameSearch", "测试", "userSexSearchHidden", "男", "userAgeSearch", "30",
				"userPhoneSearch", "138", "danweiSearch", "研发", "bumenSearch", "研发", "zhiweiSearch", "工程",
				"idcardSearch", "1101", "registerTimeBeginSearch", "2000-01-01", "registerTimeEndSearch", "2099-12-31").size());
		// Each pair changes one filter to a value the new row cannot match, so a miss is reported
		// under that filter's name.
		String[][] misses = { { "userNameSearch", "无" }, { "userSexSearchHidden", "女" }, { "userAgeSearch", "31" },
				{ "userPhoneSearch", "139" }, { "danweiSearch", "无" }, { "bumenSearch", "无" }, { "zhiweiSearch", "无" },
				{ "idcardSearch", "999" }, { "registerTimeBeginSearch", "2099-01-01" }, { "registerTimeEndSearch", "2000-01-01" } };
		for (String[] miss : misses) {
			assertEquals(miss[0], 0, list("userAcctSearch", acct, miss[0], miss[1]).size());
		}
		login("admin", "admin");
		// After the admin login, a request carrying "from" returns only the admin's own row, even
		// though userAcctSearch names the new account.
		JSONArray own = list("from", "x", "userAcctSearch", acct);
		assertEquals(1, own.size());
		assertEquals("admin", own.getJSONObject(0).getString("userAcct"));
	}

	@Test
	public void exportListsOrganisations() throws Exception {
		byte[] xls = postFor(U, "flag", "doExportExcel").getContentAsByteArray();
		jxl.Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(xls)).getSheet("组织列表");
		// jxl's getCell takes column then row, both counting from zero: the title sits at B2 and
		// "总部" at C5.
		assertEquals("组织列表", sheet.getCell(1, 1).getContents());
		assertEquals("总部", sheet.getCell(2, 4).getContents());
	}
}
