/*
 * Tests the organisation controller at /orgManage.do end to end: the page, view, add, update,
 * delete and restore, list filters and Excel export. Helpers post each action with its flag. list
 * parses the root array of the paged JSON reply, idOf takes the first row matched by name, and
 * export reads the sheet 组织列表 from the response bytes with jxl. Organisation 1 is the root 总部, and
 * new rows hang under it unless a test picks another parent.
 */
package app.sysManage.orgManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.WebTestBase;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.test.web.servlet.MvcResult;

public class OrgManageTest extends WebTestBase {
	private static final String U = "/orgManage.do";

	private String add(String fID, String name, String endTime) throws Exception {
		// Manager 1 and parent 1 appear in the list as 管理员 and 总部; authorizeNum 5 is the value
		// listFilters searches for.
		return post(U, "flag", "doAddSubmit", "fID", fID, "fName", "总部", "orgName", name, "orgManager", "1",
				"authorizeNum", "5", "endTime", endTime, "detail", "说明");
	}

	private String update(String id, String fID, String name) throws Exception {
		// Update sends the manager as orgManagerHiddenName and sets authorizeNum 8, which
		// updateChangesRow checks.
		return post(U, "flag", "doUpdateSubmit", "id", id, "fID", fID, "fName", "总部", "orgName", name,
				"orgManagerHiddenName", "1", "authorizeNum", "8", "endTime", "2030-06-01 08:30:00", "detail", "改");
	}

	private JSONArray list(String... filters) throws Exception {
		// No start or limit is sent unless given in filters, so all matching rows come back.
		return JSONObject.fromObject(post(U, flag("getJsonStore", filters))).getJSONArray("root");
	}

	private String idOf(String name) throws Exception {
		// Throws when nothing matches, since element 0 is missing.
		return list("orgNameSearch", name).getJSONObject(0).getString("id");
	}

	private Sheet export(String... filters) throws Exception {
		byte[] bytes = postFor(U, flag("doExportExcel", filters)).getContentAsByteArray();
		return Workbook.getWorkbook(new ByteArrayInputStream(bytes)).getSheet("组织列表");
	}

	@Test
	public void pageAndView() throws Exception {
		assertEquals("/WEB-ROOT/app/sysManage/orgManage/orgManage.jsp", get(U).getResponse().getForwardedUrl());
		MvcResult result = get(U, "flag", "doView", "id", "1");
		assertEquals("/WEB-ROOT/kyms/organizeManage/organizeUpdate/organizeView.jsp", result.getResponse().getForwardedUrl());
		List rows = (List) result.getModelAndView().getModel().get("list");
		assertEquals(1, rows.size());
		assertEquals("总部", ((HashMap) rows.get(0)).get("orgName"));
	}

	@Test
	public void addIsListedWithNamesAndEndOfDay() throws Exception {
		String name = unique("部门");
		assertEquals("{success:true,msg:'新增组织成功！'}", add("1", name, "2030-01-31"));
		JSONObject row = list("orgNameSearch", name).getJSONObject(0);
		assertEquals("管理员", row.getString("orgManagerName"));
		assertEquals("总部", row.getString("fOrgName"));
		// A date-only end time is stored as the last second of that day, shown with 23:59:59.
		assertEquals("2030-01-31 23:59:59", row.getString("endTime"));
	}

	@Test
	public void sameNameIsRefusedOnlyUnderSameParent() throws Exception {
		String name = unique("同名");
		String other = unique("另一");
		add("1", name, "");
		add("1", other, "");
		String dup = "{success:false,msg:'在同级存在相同名字的组织，请修改组织名称！'}";
		// The same name under the same parent is refused and no row is added.
		assertEquals(dup, add("1", name, ""));
		assertEquals(1, list("orgNameSearch", name).size());
		// The same name is accepted under a different parent, here the organisation named other.
		assertEquals("{success:true,msg:'新增组织成功！'}", add(idOf(other), name, ""));
		// Moving other under parent 1 is refused, because its new name is already used there.
		assertEquals(dup, update(idOf(other), "1", name));
		// Saving the row under parent 1 with its own name is allowed; fIDSearch 1 tells it apart
		// from the copy under other.
		assertEquals("{success:true,msg:'修改组织成功！'}", update(list("orgNameSearch", name, "fIDSearch", "1").getJSONObject(0).getString("id"), "1", name));
	}

	@Test
	public void updateChangesRow() throws Exception {
		String name = unique("旧名");
		add("1", name, "2030-01-01");
		String id = idOf(name);
		assertEquals("{success:true,msg:'修改组织成功！'}", update(id, "1", name + "新"));
		JSONObject row = list("id", id).getJSONObject(0);
		assertEquals(name + "新", row.getString("orgName"));
		assertEquals(8, row.getInt("authorizeNum"));
		assertEquals("2030-06-01 08:30:00", row.getString("endTime"));
	}

	@Test
	public void deleteHidesAndUnfreezeRestores() throws Exception {
		String name = unique("删");
		add("1", name, "");
		String id = idOf(name);
		// deleteFlag 1 hides the row from the list; deleteFlag 0 brings it back.
		assertEquals("{success:true,msg:'删除组织成功！'}", post(U, "flag", "doDeleOrUnDele", "id", id, "deleteFlag", "1"));
		assertEquals(0, list("orgNameSearch", name).size());
		assertEquals("{success:true,msg:'解冻组织成功！'}", post(U, "flag", "doDeleOrUnDele", "id", id, "deleteFlag", "0"));
		assertEquals(1, list("orgNameSearch", name).size());
	}

	@Test
	public void listFilters() throws Exception {
		String name = unique("筛选");
		add("1", name, "2031-03-15");
		// All filters together still match the new row. 管理 matches part of the manager name 管理员,
		// and equal begin and end bounds include the end day itself.
		assertEquals(1, list("orgNameSearch", name, "authorizeNumSearch", "5", "fIDSearch", "1", "orgManagerSearch", "管理",
				"endTimeBeginSearch", "2031-03-15", "endTimeEndSearch", "2031-03-15", "startTimeBeginSearch", "2000-01-01",
				"startTimeEndSearch", "2099-12-31").size());
		// Empty filter values are ignored rather than matched.
		assertEquals(1, list("orgNameSearch", name, "authorizeNumSearch", "", "fIDSearch", "").size());
		assertEquals(0, list("orgNameSearch", name, "authorizeNumSearch", "6").size());
		assertEquals(0, list("orgNameSearch", name, "fIDSearch", "0").size());
		assertEquals(0, list("orgNameSearch", name, "orgManagerSearch", "无此人").size());
		// A begin bound after the end day excludes the row.
		assertEquals(0, list("orgNameSearch", name, "endTimeBeginSearch", "2031-03-16").size());
		// The row was created after this bound, so startTimeEnd excludes it.
		assertEquals(0, list("orgNameSearch", name, "startTimeEndSearch", "2000-01-01").size());
		// fIDSearch 0 selects top-level organisations, and limit 1 caps the page at one row.
		assertEquals(1, list("fIDSearch", "0", "start", "0", "limit", "1").size());
	}

	@Test
	public void exportWritesSheet() throws Exception {
		String name = unique("导出");
		add("1", name, "");
		Sheet all = export();
		// jxl cells are addressed as (column, row) from 0. Rows 1 to 3 hold the title, the filter
		// summary and the headers, and data starts at row 4.
		assertEquals("组织列表", all.getCell(1, 1).getContents());
		assertEquals("导出条件  无", all.getCell(1, 2).getContents());
		assertEquals("组织ID", all.getCell(1, 3).getContents());
		assertEquals("总部", all.getCell(2, 4).getContents());
		assertEquals("无限制", all.getCell(4, 4).getContents());
		// The first data row is the root, with 无限制 in column 4 and 根节点 as its parent in column 5.
		assertEquals("根节点", all.getCell(5, 4).getContents());
		// Rows 0 to 3 come before the data, so an unfiltered export has 4 rows plus one per listed
		// organisation.
		assertEquals(4 + list().size(), all.getRows());

		Sheet one = export("orgNameSearch", name);
		assertTrue(one.getCell(1, 2).getContents().contains("组织名称：" + name));
		// Filtering by the unique name leaves one data row, for 5 rows in total.
		assertEquals(5, one.getRows());
		assertEquals(name, one.getCell(2, 4).getContents());
		assertEquals("总部", one.getCell(5, 4).getContents());
	}
}
