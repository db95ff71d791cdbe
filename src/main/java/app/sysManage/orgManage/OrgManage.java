/*
 * Serves organization management requests, choosing an action from the flag request parameter: a
 * paged JSON grid query, add, update, delete-or-restore, a detail view, an Excel export, or by
 * default the management page. handleRequest obtains one SqlMapClient, starts a transaction, hands
 * the client to the chosen handler and commits only when that handler returns normally. Each
 * handler builds a HashMap of parameters for named OrganizeManage statements. Add, update and
 * delete write a short JSON-like result string straight to the response writer and return null, so
 * the client reads the outcome from the body rather than from a view. The export path fills a jxl
 * workbook through refreashSheet and streams it as an .xls download.
 */
package app.sysManage.orgManage;

import app.pub.base.BaseFormController;
import app.pub.conf.InitSystemConfig;
import app.pub.database.DBUtils;
import app.pub.database.IbatisUtil;
import app.pub.date.DateUtil;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.springframework.web.servlet.ModelAndView;

public class OrgManage extends BaseFormController{
	
	@Override
	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		ModelAndView modelAndView = null;
	    SqlMapClient sqlMap = null;
	    try {
				// One client serves the whole request and is handed back to DBUtils.closeSqlMap in
				// the finally block, whichever branch runs.
				sqlMap = DBUtils.getSqlMap(this.getClass());
				sqlMap.startTransaction();
				String flag = request.getParameter("flag");
				System.out.println("flag====" + flag);
				// A missing flag fails every test below and falls through to the default page
				// branch.
				if (flag != null && flag.equals("getJsonStore")) {
					modelAndView = doGetJsonStore(sqlMap, request, response);
				}else if(flag != null && flag.equals("doAddSubmit")) {
					modelAndView = doAdd(sqlMap, request, response);
				}else if(flag != null && flag.equals("doUpdateSubmit")) {
					modelAndView = doUpdate(sqlMap, request, response);
				}else if(flag != null && flag.equals("doDeleOrUnDele")) {
					modelAndView = doDeleOrUnDele(sqlMap, request, response);
				}else if(flag != null && flag.equals("doExportExcel")) {
					// The export writes its workbook directly to the response output stream, so
					// there is no view to return; returning here also skips commitTransaction, as
					// the default page branch does.
					doExportExcel(sqlMap, request, response);
					return null;
				}else if(flag != null && flag.equals("doView")) {
					modelAndView = doView(sqlMap, request, response);
				}else {
					// Any unknown or absent flag renders the management page with an empty model.
					HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
					return toFinish("/WEB-ROOT/app/sysManage/orgManage/orgManage.jsp", resultMap, request, response);
				}
				// Reached only after the grid, add, update, delete or view handler returned
				// without throwing; a throwing handler jumps to the catch, so its statements are
				// not committed here.
				sqlMap.commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				// On failure modelAndView is still null, since a failing handler throws before its result is assigned.
				return modelAndView;
			}finally{
				// sqlMap is still null when DBUtils.getSqlMap itself threw, and then there is
				// nothing to close.
				if(sqlMap != null) {
					DBUtils.closeSqlMap(sqlMap, this.getClass());
				}
			}
			return modelAndView;
	}
	
	/**
	 * 获取json串
	 * @param sqlMap
	 * @param request
	 * @param response
	 * @return
	 */
	public ModelAndView doGetJsonStore(SqlMapClient sqlMap, HttpServletRequest request, HttpServletResponse response) {
		PrintWriter pw = null;
		try {
			String id = request.getParameter("id");
			String orgNameSearch = request.getParameter("orgNameSearch");
			
			String startTimeBeginSearch = request.getParameter("startTimeBeginSearch");
			String startTimeEndSearch = request.getParameter("startTimeEndSearch");
			
			String endTimeBeginSearch = request.getParameter("endTimeBeginSearch");
			String endTimeEndSearch = request.getParameter("endTimeEndSearch");
			
			String orgManagerSearch = request.getParameter("orgManagerSearch");
			String authorizeNumSearch = request.getParameter("authorizeNumSearch");
			String fIDSearch = request.getParameter("fIDSearch");
			// Text filters and id go into the map as received, null or empty included, while the
			// four date bounds are added only when non-empty.
			HashMap<String, Object> where = new HashMap<String, Object>();
			where.put("id", id);
			where.put("orgNameSearch", orgNameSearch);
			// Date-only values are widened to whole days: a begin bound gets 00:00:00 and an end
			// bound gets 23:59:59, so the same day D in both fields covers D 00:00:00 through D
			// 23:59:59.
			if(startTimeBeginSearch != null && !startTimeBeginSearch.equals("")) {
				where.put("startTimeBeginSearch", startTimeBeginSearch + " 00:00:00");
			}
			
			if(startTimeEndSearch != null && !startTimeEndSearch.equals("")) {
				where.put("startTimeEndSearch", startTimeEndSearch + " 23:59:59");
			}
			
			if(endTimeBeginSearch != null && !endTimeBeginSearch.equals("")) {
				where.put("endTimeBeginSearch", endTimeBeginSearch + " 00:00:00");
			}
			
			if(endTimeEndSearch != null && !endTimeEndSearch.equals("")) {
				where.put("endTimeEndSearch", endTimeEndSearch + " 23:59:59");
			}
			where.put("orgManagerSearch", orgManagerSearch);
			where.put("authorizeNumSearch", authorizeNumSearch);
			where.put("fIDSearch", fIDSearch);
			where.put("deleteFlagSearch", 0);
			
			// deleteFlagSearch is fixed above to the Integer 0 for every grid query;
			// IbatisUtil.queryForPage receives the request, response and filter map and returns
			// the JSON text that is written below.
			String json = IbatisUtil.queryForPage(sqlMap, request, response, where, "OrganizeManage.selectOrgnizeList");
			System.out.println("json====" + json);
			// The encoding must be set before getWriter, because a writer already obtained keeps
			// its earlier encoding.
			response.setCharacterEncoding("utf-8");  
			pw=response.getWriter();
			pw.write(json);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(pw != null) {
				pw.close();
			}
		}
		return null;
	}
	
	/**
	 * 新增组织：执行方法
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView doAdd(SqlMapClient sqlMap,HttpServletRequest request, HttpServletResponse response) throws Exception{
		PrintWriter pw = null;
		try {
			String fID = request.getParameter("fID");
			String fName = request.getParameter("fName");
			String orgManager = request.getParameter("orgManager");
			String orgName = request.getParameter("orgName");
			String authorizeNum = request.getParameter("authorizeNum");
			String endTime = request.getParameter("endTime");
			String detail = request.getParameter("detail");
			System.out.println("fName====" + fName);
			response.setCharacterEncoding("utf-8");  
			pw=response.getWriter();
			// The duplicate check sees only orgName and fID, so names are compared among
			// organizations under the same parent, as the message below says.
			HashMap<String, Object> where = new HashMap<String, Object>();
			where.put("orgName", orgName);
			where.put("fID", fID);
			
			Object sameNameNum = sqlMap.queryForObject("OrganizeManage.hasSameOrgName", where);
			if(sameNameNum != null) {
				// The count comes back as an Object and is parsed through its string form, so any
				// numeric type works; a non-numeric value throws into the catch.
				int sameNameCount = Integer.parseInt(sameNameNum.toString());
				// Only a zero count inserts; the same map is reused, so the insert sees orgName
				// and fID plus the fields added next.
				if (sameNameCount == 0) {
					
					where.put("fName", fName);
					where.put("authorizeNum", authorizeNum);
					
					if(endTime != null && !endTime.equals("")) {
						String format = "yyyy-MM-dd";
			        	// endTime arrives as a date only; the time is moved to 23:59:59 local time
			        	// so the organization stays valid through that whole day, and
			        	// Timestamp.toString passes it on as text like "D 23:59:59.0".
			        	Date date = DateUtil.parseDate(endTime, format);
						date.setHours(23);
						date.setMinutes(59);
						date.setSeconds(59);
						where.put("endTime", "" + new Timestamp(date.getTime()));
					}else {
						where.put("endTime", null);
					}
					
					where.put("orgManager", orgManager);
					where.put("detail", detail);
					
					// No startTime is put into the map, so the insert gets only the fields set
					// above.
					sqlMap.insert("OrganizeManage.insertNewOrg", where);
					pw.write("{success:true,msg:'新增组织成功！'}");
				}else {
					pw.write("{success:false,msg:'在同级存在相同名字的组织，请修改组织名称！'}");
				}
			}else {
				pw.write("{success:false,msg:'新增组织失败！'}");
			}
		} catch (Exception e) {
			// The failure text is written before rethrowing so the client still gets a body; the
			// new Exception makes handleRequest skip the commit.
			pw.write("{success:false,msg:'新增组织失败！'}");
			e.printStackTrace();
			throw new Exception();
		}finally{
			if(pw != null) {
				pw.close();
			}
		}
		return null;
	}
	
	/**
	 * 修改组织：执行方法
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView doUpdate(SqlMapClient sqlMap,HttpServletRequest request, HttpServletResponse response) throws Exception{
		PrintWriter pw = null;
		try {
			String fID = request.getParameter("fID");
			String fName = request.getParameter("fName");
			System.out.println("fName====" + fName);
			
			// The manager value comes from orgManagerHiddenName here, whereas doAdd reads the
			// orgManager parameter.
			String orgManager = request.getParameter("orgManagerHiddenName");
			String id = request.getParameter("id");
			String orgName = request.getParameter("orgName");
			String authorizeNum = request.getParameter("authorizeNum");
			String endTime = request.getParameter("endTime");
			String detail = request.getParameter("detail");
			response.setCharacterEncoding("utf-8");  
			pw=response.getWriter();
			HashMap<String, Object> where = new HashMap<String, Object>();
			where.put("orgName", orgName);
			where.put("id", id);
			where.put("fID", fID);
			
			// Unlike doAdd, the name check also receives the row's id along with orgName and fID.
			Object sameNameNum = sqlMap.queryForObject("OrganizeManage.hasSameOrgName", where);
			if(sameNameNum != null) {
				int sameNameCount = Integer.parseInt(sameNameNum.toString());
				if (sameNameCount == 0) {
					
					where.put("fName", fName);
					where.put("authorizeNum", authorizeNum);
					
					if(endTime != null && !endTime.equals("")) {
						// Update expects a full date-time, and the parsed value is kept as is
						// without the end-of-day widening doAdd applies.
						String format = "yyyy-MM-dd HH:mm:ss";
			        	Date date = DateUtil.parseDate(endTime, format);
						where.put("endTime", "" + new Timestamp(date.getTime()));
					}else {
						where.put("endTime", null);
					}
					
					where.put("orgManager", orgManager);
					where.put("detail", detail);
					
					// Runs the OrganizeManage.updateOrg statement with the same map, inside the
					// transaction handleRequest commits.
					sqlMap.insert("OrganizeManage.updateOrg", where);
					pw.write("{success:true,msg:'修改组织成功！'}");
				}else {
					pw.write("{success:false,msg:'在同级存在相同名字的组织，请修改组织名称！'}");
				}
			}else {
				pw.write("{success:false,msg:'修改组织失败！'}");
			}
		} catch (Exception e) {
			// As in doAdd, the failure body is written first and the rethrow stops the commit.
			pw.write("{success:false,msg:'修改组织失败！'}");
			e.printStackTrace();
			throw new Exception();
		}finally{
			if(pw != null) {
				pw.close();
			}
		}
		return null;
	}
	
	/**
	 * 删除或解冻组织：执行方法
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView doDeleOrUnDele(SqlMapClient sqlMap,HttpServletRequest request, HttpServletResponse response) throws Exception{
		PrintWriter pw = null;
		String info = "";
		try {
			String id = request.getParameter("id");
			String deleteFlag = request.getParameter("deleteFlag");
			// A deleteFlag of "0" is worded as restoring (解冻) and any other value as deleting
			// (删除); only the message depends on this, and the flag itself goes to the statement
			// unchanged.
			if(deleteFlag.equals("0")) {
				info = "解冻";
			}else {
				info = "删除";
			}
			response.setCharacterEncoding("utf-8");  
			pw=response.getWriter();
			HashMap<String, Object> where = new HashMap<String, Object>();
			where.put("deleteFlag", deleteFlag);
			where.put("id", id);
			
			// One statement serves both directions, driven by the deleteFlag and id in the map.
			sqlMap.delete("OrganizeManage.doDeleOrUnDele", where);
			pw.write("{success:true,msg:'"+ info +"组织成功！'}");
		} catch (Exception e) {
			pw.write("{success:false,msg:'"+ info +"组织失败！'}");
			e.printStackTrace();
			throw new Exception();
		}finally{
			if(pw != null) {
				pw.close();
			}
		}
		return null;
	}
	
	/**
	 * 查看组织：执行方法
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ModelAndView doView(SqlMapClient sqlMap,HttpServletRequest request, HttpServletResponse response) throws Exception{
		try {
			response.setCharacterEncoding("utf-8");  
			String id = request.getParameter("id");
			HashMap<String, Object> where = new HashMap<String, Object>();
			where.put("id", id);
			// Reuses the grid's list statement with only id set, so unlike the grid query no
			// delete-flag key is present.
			List list = sqlMap.queryForList("OrganizeManage.selectOrgnizeList", where);
			HashMap returnMap = new HashMap();
			returnMap.put("list", list);
			// The matched rows reach the JSP under the model key "list".
			return new ModelAndView("/WEB-ROOT/kyms/organizeManage/organizeUpdate/organizeView.jsp", returnMap);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception();
		}
	}
	/**
	 * 导出excel
	 * @param sqlMap
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public static void doExportExcel(SqlMapClient sqlMap,HttpServletRequest request, HttpServletResponse response) throws Exception {
		//文件流输出
		OutputStream os = null;
		WritableWorkbook wwb = null;
		
		try {
			//初始化查询条件
			HashMap<String, Object> where = new HashMap<String, Object>();
			
			String orgNameSearch = request.getParameter("orgNameSearch");
			
			String startTimeBeginSearch = request.getParameter("startTimeBeginSearch");
			String startTimeEndSearch = request.getParameter("startTimeEndSearch");
			
			String endTimeBeginSearch = request.getParameter("endTimeBeginSearch");
			String endTimeEndSearch = request.getParameter("endTimeEndSearch");
			
			String orgManagerSearch = request.getParameter("orgManagerSearch");
			String authorizeNumSearch = request.getParameter("authorizeNumSearch");
			String fIDSearch = request.getParameter("fIDSearch");
			
			String exportCondition = "导出条件  ";
			
			// Rows with any delete flag are exported unless the DISPLAY_DELETE_DATA setting is
			// "0"; the key used here is deleteFlag, not the grid's deleteFlagSearch.
			if(InitSystemConfig.DISPLAY_DELETE_DATA.equals("0")) {
				where.put("deleteFlag", "0");
			}
			
			
			// Each non-empty filter both joins the query map and is appended to the caption shown
			// in row 2 of the sheet; with only a name X given, the caption reads "导出条件    组织名称：X".
			if(orgNameSearch != null && !orgNameSearch.equals("")) {
				exportCondition += "  组织名称：" + orgNameSearch;
				where.put("orgNameSearch", orgNameSearch);
			}
			
			if(startTimeBeginSearch != null && !startTimeBeginSearch.equals("")) {
				exportCondition += "   生效开始时间：" + startTimeBeginSearch;
				where.put("startTimeBeginSearch", startTimeBeginSearch + " 00:00:00");
			}
			
			if(startTimeEndSearch != null && !startTimeEndSearch.equals("")) {
				exportCondition += "   生效结束时间：" + startTimeEndSearch;
				where.put("startTimeEndSearch", startTimeEndSearch + " 23:59:59");
			}
			
			if(endTimeBeginSearch != null && !endTimeBeginSearch.equals("")) {
				exportCondition += "   失效开始时间：" + endTimeBeginSearch;
				where.put("endTimeBeginSearch", endTimeBeginSearch + " 00:00:00");
			}
			
			if(endTimeEndSearch != null && !endTimeEndSearch.equals("")) {
				exportCondition += "   失效结束时间：" + endTimeEndSearch;
				where.put("endTimeEndSearch", endTimeEndSearch + " 23:59:59");
			}
			
			if(orgManagerSearch != null && !orgManagerSearch.equals("")) {
				exportCondition += "   组织负责人：" + orgManagerSearch;
				where.put("orgManagerSearch", orgManagerSearch);
			}
			
			if(authorizeNumSearch != null && !authorizeNumSearch.equals("")) {
				exportCondition += "   编制：" + authorizeNumSearch;
				where.put("authorizeNumSearch", authorizeNumSearch);
			}
			
			if(fIDSearch != null && !fIDSearch.equals("")) {
				exportCondition += "   父级组织：" + fIDSearch;
				where.put("fIDSearch", fIDSearch);
			}
			
			// The caption is unchanged only when no filter was given, and then 无 is appended.
			if(exportCondition.equals("导出条件  ")) {
				exportCondition += "无";
			}
			
			// The export runs the list statement without paging, so every matching row is written.
			List<Object> orgList = sqlMap.queryForList("OrganizeManage.selectOrgnizeList", where);
		    //获取系统当前日期
			Date local = new Date();// 获取系统当前日期
			// The file name is the current local time as 14 digits in yyyyMMddHHmmss order
			// followed by .xls.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
			String finalStr = df.format(local);// new Date()为获取当前系统时间
			
			// reset discards any buffered output and headers so the download headers below start
			// clean; it has to come before getOutputStream.
			response.reset();
			response.setContentType("application/x-excel;charset=gb2312");
			//指定下载的文件名
			String filename = new String((finalStr+".xls").getBytes("GBK"),"ISO8859-1");
			response.setHeader("Content-Disposition", "attachment; filename=\"" + filename + "\"");
			response.setLocale(Locale.CHINA);
			os = response.getOutputStream();
			//创建excel文件,输出到响应流
			wwb = Workbook.createWorkbook(os);
			
			//创建Excel工作表 指定名称和位置
			WritableSheet ws = wwb.createSheet("组织列表", 0);
			// jxl column indices start at 0; column 0 stays empty and the data spans columns 1 to
			// 8, with widths set for name (2), manager (3), parent (5), start (6), end (7) and
			// detail (8).
			ws.setColumnView(2, 25);//调整第二列宽度
			ws.setColumnView(3, 15);//调整第3列宽度
			ws.setColumnView(5, 25);//调整第5列宽度
			ws.setColumnView(6, 20);//调整第6列宽度
			ws.setColumnView(7, 20);//调整第7列宽度
			ws.setColumnView(8, 30);//调整第8列宽度
			
			// The sheet must be filled before write, because jxl emits the whole workbook in a
			// single write call.
			ws = refreashSheet(orgList,ws,exportCondition);
			//将excel写入文件
			wwb.write();
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception();
		}finally{
			// The workbook is closed after write and before the response stream.
			if(wwb != null) {
				wwb.close();
			}
			if(wwb != null) {
				os.close();
			}
		}
	}
	
	/**
	 * 插入表格方法
	 * @param al
	 * @param ws
	 * @param exportCondition
	 * @return
	 * @throws Exception
	 */
	public static WritableSheet refreashSheet(List<Object> al, WritableSheet ws,String exportCondition) throws Exception {
		/**
		 * Workbook类提供了setFonts()方法，是用jxl.write.WritableFont类作为参数，
		 * 因此只要对WritableFont类进行修改，就可以修改整个Excel的编辑特征。
		 */
		WritableFont wfc = new WritableFont(WritableFont.ARIAL, 10,WritableFont.BOLD, false,
		                UnderlineStyle.NO_UNDERLINE,
		                Colour.BLACK);
		//设置单元格的样式
		WritableCellFormat wcfFC = new WritableCellFormat(wfc);
		//设置单元格的背景颜色
		wcfFC.setBackground(Colour.ICE_BLUE);
		//设置单元格字体居中
		wcfFC.setAlignment(Alignment.CENTRE);
		wcfFC.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
		
		WritableFont wfc1 = new WritableFont(WritableFont.ARIAL, 10,WritableFont.BOLD, false,
		                UnderlineStyle.NO_UNDERLINE,
		                Colour.BLACK);
		//设置单元格的样式
		WritableCellFormat wcfFC1 = new WritableCellFormat(wfc1);
		//设置单元格的背景颜色
		wcfFC1.setBackground(Colour.WHITE);
		//设置单元格字体居中
		wcfFC1.setAlignment(Alignment.CENTRE);
		wcfFC1.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
		
		WritableFont wfc2 = new WritableFont(WritableFont.ARIAL, 10,WritableFont.BOLD, false,
		                UnderlineStyle.NO_UNDERLINE,
		                Colour.BLACK);
		//设置单元格的样式
		WritableCellFormat wcfFC2 = new WritableCellFormat(wfc2);
		//设置单元格的背景颜色
		wcfFC2.setBackground(Colour.YELLOW);
		//设置单元格字体居中
		wcfFC2.setAlignment(Alignment.CENTRE);
		wcfFC2.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
		
		WritableFont wfc3 = new WritableFont(WritableFont.ARIAL, 10,WritableFont.BOLD, false,
		                UnderlineStyle.NO_UNDERLINE,
		                Colour.BLACK);
		//设置单元格的样式
		WritableCellFormat wcfFC3 = new WritableCellFormat(wfc3);
		//设置单元格的背景颜色
		wcfFC3.setBackground(Colour.ICE_BLUE);
		//设置单元格字体居左
		wcfFC3.setAlignment(Alignment.LEFT);
		wcfFC3.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
		
		WritableFont wf4 = new WritableFont(WritableFont.ARIAL, 10,WritableFont.NO_BOLD, false,
                		UnderlineStyle.NO_UNDERLINE,
                		Colour.BLACK);
		//*****************设置数据单元格的样式********************
		WritableCellFormat wcfF4 = new WritableCellFormat(wf4);
		//设置单元格的背景颜色
		wcfF4.setBackground(Colour.WHITE);
		//设置单元格字体居中
		wcfF4.setAlignment(Alignment.CENTRE);
		//设置单元格字体上下居中
		wcfF4.setVerticalAlignment(VerticalAlignment.CENTRE);
		//设置单元格边框
		wcfF4.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
		
		WritableFont wfc5 = new WritableFont(WritableFont.ARIAL, 10,WritableFont.BOLD, false,
                UnderlineStyle.NO_UNDERLINE,
                Colour.BLACK);
		//设置单元格的样式
		WritableCellFormat wcfFC5 = new WritableCellFormat(wfc5);
		//设置单元格的背景颜色
		wcfFC5.setBackground(Colour.ORANGE);
		//设置单元格字体居中
		wcfFC5.setAlignment(Alignment.CENTRE);
		//设置单元格边框
		wcfFC5.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
		
		//添加内容第1行
		Label tableHead = new Label(1, 1, "组织列表",wcfFC);
		// The title goes in row 1 and is merged across columns 1 to 8 to match the eight data
		// columns; row 0 stays empty.
		ws.addCell(tableHead);
		ws.mergeCells(1, 1, 8, 1);// 第一行的时候，表头
		
		//添加内容第2行
		Label tableCondition = new Label(1, 2, exportCondition, wcfFC3);
		// Row 2 holds the filter caption built by doExportExcel, merged across the same span and
		// left-aligned.
		ws.addCell(tableCondition);
		ws.mergeCells(1, 2, 8, 2);//第二行的时候，导出条件
		
		// Row 3 holds the eight column headings in the orange style.
		Label label_0 = new Label(1, 3, "组织ID",wcfFC5);
		Label label_1 = new Label(2, 3, "组织名称",wcfFC5);
		Label label_2 = new Label(3, 3, "组织负责人",wcfFC5);
		Label label_3 = new Label(4, 3, "编制",wcfFC5);
		Label label_4 = new Label(5, 3, "上级组织",wcfFC5);
		Label label_5 = new Label(6, 3, "生效时间",wcfFC5);
		Label label_6 = new Label(7, 3, "失效时间",wcfFC5);
		Label label_7 = new Label(8, 3, "备注",wcfFC5);
		
		//将定义好的单元格添加到工作表中
		ws.addCell(label_0);
		ws.addCell(label_1);
		ws.addCell(label_2);
		ws.addCell(label_3);
		ws.addCell(label_4);
		ws.addCell(label_5);
		ws.addCell(label_6);
		ws.addCell(label_7);
		
		//初始化对象值
		for(int i =0;i < al.size();i++){
			// id, orgName, orgManagerName, authorizeNum and startTime are read through toString
			// with no null check, so each row must carry them; only fOrgName, endTime and detail
			// have fallbacks.
			String id = ((HashMap<String, Object>)al.get(i)).get("id").toString();
			String orgName = ((HashMap<String, Object>)al.get(i)).get("orgName").toString();
			String orgManagerName = ((HashMap<String, Object>)al.get(i)).get("orgManagerName").toString();
			String authorizeNum = ((HashMap<String, Object>)al.get(i)).get("authorizeNum").toString();
			// An authorizeNum of -1 is shown as 无限制 (unlimited) instead of the number.
			if(authorizeNum.equals("-1")) {
				authorizeNum = "无限制";
			}
			// A row with no parent name is labelled 根节点 (root node).
			String fOrgName = "根节点";
			if(((HashMap<String, Object>)al.get(i)).get("fOrgName") != null) {
				fOrgName = ((HashMap<String, Object>)al.get(i)).get("fOrgName").toString();
			}
			String startTime = ((HashMap<String, Object>)al.get(i)).get("startTime").toString();
			String endTime = "";
			if(((HashMap<String, Object>)al.get(i)).get("endTime") != null) {
				endTime = ((HashMap<String, Object>)al.get(i)).get("endTime").toString();
			}
			String detail = "";
			if(((HashMap<String, Object>)al.get(i)).get("detail") != null) {
				detail = ((HashMap<String, Object>)al.get(i)).get("detail").toString();
			}
				
			// Record i goes to sheet row i+4, so the first record, i = 0, sits in row 4 just under
			// the headings.
			label_0 = new Label(1, i+4, id, wcfF4);
			label_1 = new Label(2, i+4, orgName, wcfF4);
			label_2 = new Label(3, i+4, orgManagerName, wcfF4);
			label_3 = new Label(4, i+4, authorizeNum, wcfF4);
			label_4 = new Label(5, i+4, fOrgName, wcfF4);
			label_5 = new Label(6, i+4, startTime, wcfF4);
			label_6 = new Label(7, i+4, endTime, wcfF4);
			label_7 = new Label(8, i+4, detail, wcfF4);
			
			ws.addCell(label_0);
			ws.addCell(label_1);
			ws.addCell(label_2);
			ws.addCell(label_3);
			ws.addCell(label_4);
			ws.addCell(label_5);
			ws.addCell(label_6);
			ws.addCell(label_7);
		}
		// The same sheet object that was passed in is returned, now filled.
		return ws;
	}

}
