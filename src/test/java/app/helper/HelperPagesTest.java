/*
 * Tests the helper pages for code, DB, setup, tech, uninstall and article editing against a table
 * and menu row the class creates itself. Before all tests it creates helper_test_table with
 * commented columns and registers it as menu 9001; after all tests it drops both. Page tests check
 * the view name and model, and updates sent by POST are checked again in the database or the page.
 * Tests that change shared rows restore them in finally.
 */
package app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.WebTestBase;

import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.servlet.ModelAndView;

/** Code、DB、Setup、Tech、Uninstall 和 ZensaTia，用测试自建的表和菜单 */
public class HelperPagesTest extends WebTestBase {
	private static final String TABLE = "helper_test_table";
	/**
	 * Fixed id; deleting before inserting lets a rerun succeed when a previous run left the row
	 * behind.
	 */
	private static final int MENU = 9001;

	@BeforeClass
	public static void createTableAndMenu() throws Exception {
		// The column comments supply the Chinese names and comments the pages show.
		execute("create table if not exists " + TABLE + " (id int comment '编号', title varchar(40) comment '标题（必填）')");
		execute("delete from menu_info where id=?", MENU);
		execute("insert into menu_info (id, fid, menu_name, menu_todo, menu_table) values (?, ?, ?, ?, ?)", MENU, 0, "测试表", "helperTest.do", TABLE);
	}

	@AfterClass
	public static void dropTableAndMenu() throws Exception {
		execute("drop table if exists " + TABLE);
		execute("delete from menu_info where id=?", MENU);
	}

	private ModelAndView page(String url, String... params) throws Exception {
		return get(url, params).getModelAndView();
	}

	/** tableList 中该表的字段，按 eName */
	private static HashMap<String, HashMap> columnsOf(ModelAndView page, String table) {
		// tableList is a list of tables, each a list of column maps tagged with menu_table. Only
		// the named table's columns are kept, keyed by eName.
		HashMap<String, HashMap> columns = new HashMap<String, HashMap>();
		for (Object t : (List) page.getModel().get("tableList")) {
			for (Object c : (List) t) {
				if (table.equals(((HashMap) c).get("menu_table"))) {
					columns.put((String) ((HashMap) c).get("eName"), (HashMap) c);
				}
			}
		}
		return columns;
	}

	@Test
	public void codeListsMenuTablesWithController() throws Exception {
		ModelAndView page = page("/code.do");
		assertEquals("/WEB-ROOT/app/helper/code/code.jsp", page.getViewName());
		HashMap found = null;
		for (Object row : (List) page.getModel().get("tableList")) {
			// Matches by table_name. If the menu row is missing, found stays null and the next
			// assertion fails with NullPointerException.
			if (TABLE.equals(((HashMap) row).get("table_name"))) {
				found = (HashMap) row;
			}
		}
		assertEquals("测试表", found.get("menu_name"));
		// The page lists the target without the .do suffix of the stored menu_todo.
		assertEquals("helperTest", found.get("menu_todo"));
	}

	@Test
	public void dbListsColumnsButNotSystemTablesOrOtherMenuTypes() throws Exception {
		ModelAndView page = page("/db.do");
		assertEquals("/WEB-ROOT/app/helper/db/db.jsp", page.getViewName());
		HashMap title = columnsOf(page, TABLE).get("title");
		assertEquals("varchar", title.get("colType"));
		// Type and length come split, so varchar(40) gives varchar and "40".
		assertEquals("40", title.get("colLength"));
		assertEquals("标题（必填）", title.get("column_comment"));
		// System tables such as organize_info are not listed.
		assertTrue(columnsOf(page, "organize_info").isEmpty());
		// Menu type 2 hides the table from the page. The finally block resets it to 1 so later
		// tests see the table again.
		execute("update menu_info set menu_type=? where id=?", 2, MENU);
		try {
			assertTrue(columnsOf(page("/db.do"), TABLE).isEmpty());
		} finally {
			execute("update menu_info set menu_type=? where id=?", 1, MENU);
		}
	}

	@Test
	public void setupAndTechGiveChineseNames() throws Exception {
		for (String name : new String[] { "setup", "tech" }) {
			ModelAndView page = page("/" + name + ".do");
			assertEquals("/WEB-ROOT/app/helper/" + name + "/" + name + ".jsp", page.getViewName());
			// The Chinese name stops before the full-width bracket: the comment 标题（必填） gives 标题,
			// while 编号 has no bracket and stays whole.
			assertEquals("标题", columnsOf(page, TABLE).get("title").get("cName"));
			assertEquals("编号", columnsOf(page, TABLE).get("id").get("cName"));
		}
	}

	@Test
	public void uninstallTurnsOffHelperMenu() throws Exception {
		assertEquals("/WEB-ROOT/app/helper/uninstall/uninstall.jsp", page("/uninstall.do").getViewName());
		try {
			// Uninstall switches off menu 6 by setting its menu_status to 0; finally restores it
			// to 1.
			assertEquals("{success:true,msg:'卸载操作成功！'}", post("/uninstall.do", "flag", "uninstall"));
			assertEquals("0", query("select menu_status from menu_info where id=?", 6).get(0).get("menu_status").toString());
		} finally {
			execute("update menu_info set menu_status=? where id=?", 1, 6);
		}
	}

	@Test
	public void articleIsShownAndEdited() throws Exception {
		execute("insert into wenzhangguanli (zhengwen) values (?)", "原文");
		// max(id) picks the row just inserted, provided nothing else inserts in between.
		String id = query("select max(id) as id from wenzhangguanli").get(0).get("id").toString();
		ModelAndView page = page("/zensaTia.do", "artId", id);
		assertEquals("/WEB-ROOT/app/zensaTia/zensaTia.jsp", page.getViewName());
		assertEquals("原文", page.getModel().get("artContent"));
		assertEquals("{success:true,msg:'编辑成功！'}", post("/zensaTia.do", "flag", "updateArtSubmit", "artId", id, "content", "新正文"));
		assertEquals("新正文", page("/zensaTia.do", "artId", id).getModel().get("artContent"));
		// An unknown id gives an empty artContent rather than null.
		assertEquals("", page("/zensaTia.do", "artId", "999999").getModel().get("artContent"));
		execute("insert into wenzhangguanli (zhengwen) values (null)");
		String empty = query("select max(id) as id from wenzhangguanli").get(0).get("id").toString();
		// A null body is also shown as an empty string.
		assertEquals("", page("/zensaTia.do", "artId", empty).getModel().get("artContent"));
	}
}
