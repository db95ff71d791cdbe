/*
 * Serves the system user administration page. handleRequest reads the flag parameter and sends
 * each request to one of several handlers: a JSON list query, multipart add and edit handlers that
 * may store an attachment, a flag update, a status update, or an Excel export. Any other flag
 * renders the JSP. Every handler gets the one SqlMapClient on which handleRequest started a
 * transaction; a handler that returns normally lets handleRequest commit, while one that throws
 * skips the commit. Handlers write their reply straight to the response writer or stream and
 * return null. Static helpers check account uniqueness, pick the next user id, reserve a
 * non-clashing upload file and lay out the export sheet.
 */
package app.sysManage.systemUserManage;

import app.pub.base.BaseFormController;
import app.pub.conf.InitSystemConfig;
import app.pub.database.DBUtils;
import app.pub.database.IbatisUtil;
import app.pub.date.DateUtil;
import app.pub.global.Global;
import app.pub.security.simlpleCry.SimlpleCryp;
import app.pub.sysInfo.SysInfo;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.springframework.web.servlet.ModelAndView;

/**
 * Holds no fields, so all per-request state lives in locals and in each handler's whereMap.
 */
public class SystemUserManage extends BaseFormController{
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		ModelAndView modelAndView = null;
		SqlMapClient ibatisSqlmap = null;
		try 
		{
			ibatisSqlmap = DBUtils.getSqlMap(this.getClass());
			// The commit sits after the dispatch, so it runs only when the chosen handler returns
			// without throwing.
			ibatisSqlmap.startTransaction();
			String flag = request.getParameter("flag");
			System.out.println("flag====" + flag);
			if(flag != null && flag.equals("getJsonStore"))
			{
				modelAndView = doGetJsonStore(ibatisSqlmap, request, response);
			}
			else if(flag != null && flag.equals("doAddSubmit"))
			{
				modelAndView = doAddSubmit(ibatisSqlmap, request, response);
			}
			else if(flag != null && flag.equals("doUpdateSubmit"))
			{
				modelAndView = doUpdateSubmit(ibatisSqlmap, request, response);
			}
			else if(flag != null && flag.equals("doDeleOrUnDele"))
			{
				modelAndView = doDeleOrUnDele(ibatisSqlmap, request, response);
			}
			else if(flag != null && flag.equals("doUpdateStatus"))
			{
				modelAndView = doUpdateStatus(ibatisSqlmap, request, response);
			}
			else if(flag != null && flag.equals("doExportExcel"))
			{
				doExportExcel(ibatisSqlmap, request, response);
				// Returns before the commit; by now the workbook has been written to the response
				// output stream.
				return null;
			}
			else
			{
				// With no recognised flag the page is rendered and 'from' is passed on, as an
				// empty string when absent. doGetJsonStore narrows the list to the logged-in
				// account whenever a non-empty 'from' arrives.
				HashMap<Object, Object> form = new HashMap<Object, Object>();
				String from = request.getParameter("from");
				if(from != null && !from.equals(""))
				{
					form.put("from", from);
				}
				else{
					form.put("from", "");
				}
				return toFinish("/WEB-ROOT/app/sysManage/systemUserManage/systemUserManage.jsp", form, request, response);	
			}
			ibatisSqlmap.commitTransaction();
		}
		catch(Exception e){
			// Errors are only logged. Every handler returns null, so modelAndView is still null
			// here, and the commit has been skipped before closeSqlMap runs.
			e.printStackTrace();
			return modelAndView;
		}
		finally
		{
			if(ibatisSqlmap != null){
				DBUtils.closeSqlMap(ibatisSqlmap, this.getClass());
			}
		}
		return modelAndView;
	}
	
	public ModelAndView doGetJsonStore(SqlMapClient ibatisSqlmap, HttpServletRequest request, HttpServletResponse response){
		PrintWriter pw = null;
		try 
		{
			String userNameSearch=request.getParameter("userNameSearch");//获取用户名
			String registerTimeBeginSearch = request.getParameter("registerTimeBeginSearch");//注册时间开始时间
			String registerTimeEndSearch = request.getParameter("registerTimeEndSearch");//注册时间结束时间
			String userSexHidden = request.getParameter("userSexSearchHidden");//获取用户性别
			String userAcctSearch=request.getParameter("userAcctSearch");
			String deleteFlagHidden = request.getParameter("deleteFlagHidden");
			String userAgeSearch = request.getParameter("userAgeSearch");
			String userPhoneSearch = request.getParameter("userPhoneSearch");
			String danweiSearch = request.getParameter("danweiSearch");
			String bumenSearch = request.getParameter("bumenSearch");
			String zhiweiSearch = request.getParameter("zhiweiSearch");
			String idcardSearch = request.getParameter("idcardSearch");
			// Only parameters that are present and non-empty become keys, so the mapped statement
			// sees an absent key rather than an empty string for an unused filter.
			HashMap<String, Object> whereMap = new HashMap<String, Object>();
			//封装查询参数
			if(userNameSearch != null && !userNameSearch.equals(""))
			{
				whereMap.put("userNameSearch", userNameSearch);
			}
			if(registerTimeBeginSearch != null && !registerTimeBeginSearch.equals(""))
			{
				whereMap.put("registerTimeBeginSearch", registerTimeBeginSearch);
			}
			if(registerTimeEndSearch != null && !registerTimeEndSearch.equals(""))
			{
				whereMap.put("registerTimeEndSearch", registerTimeEndSearch);
			}
			if(userSexHidden != null && !userSexHidden.equals(""))
			{
				whereMap.put("userSexHidden", userSexHidden);
			}
			if(userAcctSearch != null && !userAcctSearch.equals("")){
				whereMap.put("userAcctSearch", userAcctSearch);
			}
			if(deleteFlagHidden != null && !deleteFlagHidden.equals("")){
				whereMap.put("deleteFlagHidden", deleteFlagHidden);
			}
			else{
				// Without deleteFlagHidden the list defaults to flag 0, stored as an Integer; a
				// supplied value stays a String.
				whereMap.put("deleteFlagHidden", 0);
			}
			if(userAgeSearch != null && !userAgeSearch.equals("")){
				// A non-numeric age throws NumberFormatException, caught below, so the method
				// returns null without writing anything to the response.
				whereMap.put("userAgeSearch", Integer.parseInt(userAgeSearch));
			}
			if(userPhoneSearch != null && !userPhoneSearch.equals("")){
				whereMap.put("userPhoneSearch", userPhoneSearch);
			}
			if(danweiSearch != null && !danweiSearch.equals("")){
				whereMap.put("danweiSearch", danweiSearch);
			}
			if(bumenSearch != null && !bumenSearch.equals("")){
				whereMap.put("bumenSearch", bumenSearch);
			}
			if(zhiweiSearch != null && !zhiweiSearch.equals("")){
				whereMap.put("zhiweiSearch", zhiweiSearch);
			}
			if(idcardSearch != null && !idcardSearch.equals("")){
				whereMap.put("idcardSearch", idcardSearch);
			}
			String from = request.getParameter("from");
			if(from != null && !from.equals(""))
			{
				// A non-empty 'from' replaces any userAcctSearch filter with the logged-in user's
				// account.
				whereMap.put("userAcctSearch", SysInfo.getLoginUserAcct(request, response));
			}
			// IbatisUtil.queryForPage gets the request and response along with the filters and
			// returns the text that is written back as UTF-8.
			String str = IbatisUtil.queryForPage(ibatisSqlmap,  request, response, whereMap, "SystemManage.selectSysMemberList");//调用通用分页类
			response.setCharacterEncoding("utf-8");
			pw = response.getWriter();
			pw.write(str);
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally
		{
			if(pw != null)
			{
				pw.close();
			}
		}
		return null;
	}
	
	/**
	 * The writer is taken before the form is parsed, so both the success reply and the failure
	 * reply can go through it.
	 */
	public ModelAndView doAddSubmit(SqlMapClient ibatisSqlmap, HttpServletRequest request, HttpServletResponse response) throws Exception{
		PrintWriter pw = null;
		try 
		{
			response.setCharacterEncoding("GB2312");
			pw = response.getWriter();
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Items above 4096 bytes are buffered on disk rather than in memory. The whole request
			// is capped at 104857600 bytes, which is 100 x 1024 x 1024, or 100 MB.
			factory.setSizeThreshold(4096);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(104857600L); //设置上传文件大小限制
			upload.setHeaderEncoding("gb2312");
			HashMap<String, Object> whereMap = new HashMap<String, Object>();
			List fileItems= upload.parseRequest(request);
			Iterator iter = fileItems.iterator();
			int i = 0,j = 0;
			// The starting status follows Global.IS_APPROVE: '1' gives 0, while '0' or any other
			// value gives 1. A user type of 1 later forces status 1, so with IS_APPROVE '1' a
			// type-2 user gets 0 and a type-1 user gets 1.
			if (Global.IS_APPROVE.equals("0")) {
				whereMap.put("status", 1);
			} else if (Global.IS_APPROVE.equals("1")) {
				whereMap.put("status", 0);
			} else{
				whereMap.put("status", 1);
			}
			// Form fields are recognised only by position i, not by name. The page must post them
			// in this order: account, name, password, an ignored fourth field, type, age, sex,
			// phone, bumen, zhiwei, idcard, detail. Fields after the twelfth are counted but
			// dropped.
			while (iter.hasNext()) 
			{//所有字段循环赋值
				FileItem item = (FileItem)iter.next();
				if(item.isFormField()) //普通字段
				{
					if(i == 0)
					{
						String userAcct = item.getString("gb2312");
						// The duplicate check runs on the first field, before anything is
						// inserted; a duplicate aborts the whole add through the catch below.
						if(!isUniqueUserAcct(ibatisSqlmap, userAcct, null))
						{
							throw new Exception("用户帐号重复！");
						}
						whereMap.put("userAcct", userAcct);
					}
					else if(i == 1){
						whereMap.put("userName", item.getString("gb2312"));
					}
					else if(i == 2){
						// The typed password never enters the map; only its SimlpleCryp encoding
						// under desKey is stored.
						whereMap.put("userPass", SimlpleCryp.encodeString(SimlpleCryp.desKey, item.getString("gb2312")));
					}
					else if(i == 3){}
					else if(i == 4){
						String userType = item.getString("gb2312");
						if(userType != null && !userType.equals(""))
						{
							// Non-numeric type or age text throws NumberFormatException, which
							// fails the add in the same way as a duplicate account.
							whereMap.put("userType", Integer.parseInt(userType));
							if(Integer.parseInt(userType) == 1){
								whereMap.put("status", 1);
							}
						}
						else{
							whereMap.put("userType", null);
						}
						
					}
					else if(i == 5){
						String userAge = item.getString("gb2312");
						if(userAge != null && !userAge.equals(""))
						{
							whereMap.put("userAge", Integer.parseInt(userAge));
						}
						else{
							whereMap.put("userAge", null);
						}
					}
					else if(i == 6){
						whereMap.put("userSexHidden", item.getString("gb2312"));
					}
					else if(i == 7){
						whereMap.put("userPhone", item.getString("gb2312"));
					}
					else if(i == 8){
						whereMap.put("bumen", item.getString("gb2312"));
					}
					else if(i == 9){
						whereMap.put("zhiwei", item.getString("gb2312"));
					}
					else if(i == 10){
						whereMap.put("idcard", item.getString("gb2312"));
					}
					else if(i == 11){
						whereMap.put("userDetail",  item.getString("gb2312"));
					}
					i++;
				}
				else //文件上传字段
				{
					
					// Only the first file item is stored. An empty file name records userDoc as an
					// empty string and continues before j++, so a later file item would still
					// count as the first.
					if(j == 0)
					{
						String filePath = item.getName();
						if(filePath == null || filePath.equals("")){
							whereMap.put("userDoc", "");
							continue;
						}
						//从绝对路径中解析文件名
						filePath = filePath.substring(Math.max(filePath.lastIndexOf("\\"), filePath.lastIndexOf("/")) + 1);
						//保存上传文件
						String path = newUploadPath(filePath);
						// Cutting after the last backslash or slash keeps only the name:
						// 'C:\docs\a.doc' gives index 7 and so 'a.doc', while a bare 'a.doc' gives
						// max(-1, -1) + 1 = 0, the whole name. newUploadPath has already created
						// an empty file at this path, and item.write fills it.
						File file = new File(path);
						item.write(file);
						// The full server path is stored, including any n_ prefix that
						// newUploadPath added.
						whereMap.put("userDoc", path);
					}	
					j++;
				}
			}
			// The new id is one above the current maximum. getMaxUserId returns 0 for an empty
			// table, so the first user gets id 1.
			int maxUserId = getMaxUserId(ibatisSqlmap);
			whereMap.put("id", maxUserId + 1);
			whereMap.put("registerTime", DateUtil.parse(new Date(), "yyyy-MM-dd"));
			// The detail row goes in first. deleteFlag is added to the shared map only afterwards,
			// so the second statement gets deleteFlag 0 along with every earlier key.
			ibatisSqlmap.insert("SystemManage.insertSysUserInfoDetail", whereMap);
			whereMap.put("deleteFlag", 0);
			ibatisSqlmap.insert("SystemManage.insertSysUserInfo", whereMap);
			response.setContentType("text/html");
			// The reply is a JavaScript object literal with unquoted keys, sent as text/html.
			pw.write("{success:true,msg:'新增系统用户成功！'}");
		}
		catch(Exception e){
			e.printStackTrace();
			try {
				// If getWriter itself failed, pw is null and this write throws, so a generic
				// failure exception replaces the original one. Otherwise the client gets the
				// original message and the exception is rethrown.
				pw.write("{success:false,msg:'" + e.getMessage() + "'}");
			} catch (Exception e2) {
				throw new Exception("新增系统用户失败");
			}
			throw e;	//不提交已做的新增
		}
		finally{
			if(pw != null)
			{
				pw.close();
			}
		}
		return null;
	}
	
	/**
	 * Uses the same positional parsing as doAddSubmit, but updates the user named by the id
	 * parameter. Status is never set here, whatever the type.
	 */
	public ModelAndView doUpdateSubmit(SqlMapClient ibatisSqlmap, HttpServletRequest request, HttpServletResponse response) throws Exception{
		PrintWriter pw = null;
		try 
		{
			response.setCharacterEncoding("GB2312");
			pw = response.getWriter();
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4096);
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setSizeMax(104857600L); //设置上传文件大小限制
			upload.setHeaderEncoding("gb2312");//设置中文编码集
			// id and isChangeAttach are read with getParameter, not from the parsed multipart
			// items.
			String id = request.getParameter("id");
			String isChangeAttach = request.getParameter("isChangeAttach");
			HashMap<String, Object> whereMap = new HashMap<String, Object>();
			List fileItems= upload.parseRequest(request);
			Iterator iter = fileItems.iterator();
			int i = 0,j = 0;
			while (iter.hasNext()) 
			{//所有字段循环赋值
				FileItem item = (FileItem)iter.next();
				if(item.isFormField()) //普通字段
				{
					if(i == 0)
					{
						String userAcct = item.getString("gb2312");
						// The edited user's id goes to the uniqueness check; doAddSubmit passes
						// null in its place.
						if(!isUniqueUserAcct(ibatisSqlmap, userAcct, id))
						{
							throw new Exception("用户帐号重复！");
						}
						whereMap.put("userAcct", userAcct);
					}
					else if(i == 1){
						whereMap.put("userName", item.getString("gb2312"));
					}
					else if(i == 2){
						// The password field is encoded and written on every edit, so whatever the
						// form sends in that position becomes the stored password.
						whereMap.put("userPass", SimlpleCryp.encodeString(SimlpleCryp.desKey, item.getString("gb2312")));
					}
					else if(i == 3){
					}
					else if(i == 4){
						String userType = item.getString("gb2312");
						if(userType != null && !userType.equals(""))
						{
							whereMap.put("userType", Integer.parseInt(userType));
						}
						else{
							whereMap.put("userType", null);
						}
					}
					else if(i == 5){
						String userAge = item.getString("gb2312");
						if(userAge != null && !userAge.equals(""))
						{
							whereMap.put("userAge", Integer.parseInt(userAge));
						}
						else{
							whereMap.put("userAge", null);
						}
					}
					else if(i == 6){
						whereMap.put("userSexHidden", item.getString("gb2312"));
					}
					else if(i == 7){
						whereMap.put("userPhone", item.getString("gb2312"));
					}
					else if(i == 8){
						whereMap.put("bumen", item.getString("gb2312"));
					}
					else if(i == 9){
						whereMap.put("zhiwei", item.getString("gb2312"));
					}
					else if(i == 10){
						whereMap.put("idcard", item.getString("gb2312"));
					}
					else if(i == 11){
						whereMap.put("userDetail", item.getString("gb2312"));
					}
					i++;
				}
				else //文件上传字段
				{
					//仅在需要更换附件时保存上传文件
					if(j == 0 && isChangeAttach != null && isChangeAttach.equals("1"))
					{
						// When isChangeAttach is not '1', no userDoc key is put at all. When it is
						// '1' and the file name is empty, an empty userDoc is stored.
						String fileName = item.getName();
						System.out.println("fileName====" + fileName);
						if(fileName == null || fileName.equals("")){
							whereMap.put("userDoc", "");
							continue;
						}
						//从绝对路径中解析文件名
						fileName = fileName.substring(Math.max(fileName.lastIndexOf("\\"), fileName.lastIndexOf("/")) + 1);
						//保存上传文件
						String path = newUploadPath(fileName);
						File file = new File(path);
						item.write(file);
						whereMap.put("userDoc", path);
					}
					j++;
				}
			}
			// id stays the raw request string here, unlike the Integer id used on insert.
			whereMap.put("id", id);
			ibatisSqlmap.update("SystemManage.updateSysUserInfoDetail", whereMap);
			ibatisSqlmap.update("SystemManage.updateSysUserInfo", whereMap);
			response.setContentType("text/html");
			pw.write("{success:true,msg:'编辑系统用户成功！'}");
		}
		catch(Exception e){
			// After the failure reply, a bare exception makes handleRequest skip its commit, so
			// neither update statement is committed.
			pw.write("{success:false,msg:'编辑系统用户失败:" + e.getMessage() + "！'}");
			e.printStackTrace();
			throw new Exception();
		}
		finally{
			if(pw != null)
			{
				pw.close();
			}
		}
		return null;
	}
	
	//该方法负责删除以及解冻系统用户信息
	public ModelAndView doDeleOrUnDele(SqlMapClient ibatisSqlmap, HttpServletRequest request, HttpServletResponse response) throws Exception{
		PrintWriter pw = null;
		String info = "";
		try 
		{
			response.setCharacterEncoding("utf-8");
			pw = response.getWriter();
			String id = request.getParameter("id");
			String deleteFlag = request.getParameter("deleteFlag");
			// A deleteFlag of '0' is labelled unfreeze in the reply and any other value delete;
			// the value goes to the statement unchanged as a String. A missing deleteFlag throws
			// before info is set, so the failure reply then has an empty label.
			info = deleteFlag.equals("0") ? "解冻" :"删除";
			HashMap<String, Object> whereMap = new HashMap<String, Object>();
			whereMap.put("deleteFlag", deleteFlag);
			whereMap.put("id", id);
			// delete() runs the mapped statement with these two keys. Its row count is ignored, so
			// the reply reports success whatever the count.
			ibatisSqlmap.delete("SystemManage.doDeleOrUnDele", whereMap);
			pw.write("{success:true,msg:'" + info + "系统用户成功！'}");
		}
		catch(Exception e){
			pw.write("{success:false,msg:'" + info + "系统用户失败！'}");
			e.printStackTrace();
			throw new Exception();
		}
		finally{
			if(pw != null)
			{
				pw.close();
			}
		}
		return null;
	}
	
	//该方法负责修改系统用户状态
	public ModelAndView doUpdateStatus(SqlMapClient ibatisSqlmap, HttpServletRequest request, HttpServletResponse response) throws Exception{
		PrintWriter pw = null;
		try 
		{
			response.setCharacterEncoding("utf-8");
			pw = response.getWriter();
			String id = request.getParameter("id");
			String status = request.getParameter("status");
			HashMap<String, Object> whereMap = new HashMap<String, Object>();
			whereMap.put("status", status);
			whereMap.put("id", id);
			// As in doDeleOrUnDele, the status string is passed unchanged and the statement runs
			// through delete(), whose count is ignored.
			ibatisSqlmap.delete("SystemManage.doUpdateStatus", whereMap);
			pw.write("{success:true,msg:'修改用户状态成功！'}");
		}
		catch(Exception e){
			pw.write("{success:false,msg:'修改用户状态失败！'}");
			e.printStackTrace();
			throw new Exception();
		}
		finally{
			if(pw != null)
			{
				pw.close();
			}
		}
		return null;
	}
	
	
	/**
	 * Exports organization rows. It builds filters and a readable condition line from the
	 * organization search parameters, queries OrganizeManage.selectOrgnizeList and streams an .xls
	 * workbook as a download.
	 */
	public static void	doExportExcel(SqlMapClient ibatisSqlmap, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		OutputStream os = null;
		WritableWorkbook wwb = null;
		try
		{
			HashMap<String, Object> whereMap = new HashMap<String, Object>();
			//获取查询条件信息
			String orgNameSearch = request.getParameter("orgNameSearch");
			String startTimeBeginSearch = request.getParameter("startTimeBeginSearch");
			String startTimeEndSearch = request.getParameter("startTimeEndSearch");
			String endTimeBeginSearch = request.getParameter("endTimeBeginSearch");
			String endTimeEndSearch = request.getParameter("endTimeEndSearch");
			String orgManagerSearch = request.getParameter("orgManagerSearch");
			String authorizeNumSearch = request.getParameter("authorizeNumSearch");
			String fIDSearch = request.getParameter("fIDSearch");
			String stateValueSearch = request.getParameter("stateValueSearch");
			String exportCondition = "导出条件  ";
			// When DISPLAY_DELETE_DATA is '0', only rows with deleteFlag '0' are requested; any
			// other setting adds no such filter.
			if(InitSystemConfig.DISPLAY_DELETE_DATA.equals("0")){
				whereMap.put("deleteFlag", "0");
			}
			if(orgNameSearch != null && !orgNameSearch.equals(""))
			{
				exportCondition += "  组织名称：" + orgNameSearch;
				whereMap.put("orgNameSearch", orgNameSearch);
			}
			if(startTimeBeginSearch != null && !startTimeBeginSearch.equals(""))
			{
				exportCondition += "   生效开始时间：" + startTimeBeginSearch;
				// Day bounds are widened to whole days: a begin day d becomes 'd 00:00:00' and an
				// end day becomes 'd 23:59:59'. The condition text keeps the day as typed.
				whereMap.put("startTimeBeginSearch", startTimeBeginSearch + " 00:00:00");
			}
			if(startTimeEndSearch != null && !startTimeEndSearch.equals(""))
			{
				exportCondition += "   生效结束时间：" + startTimeEndSearch;
				whereMap.put("startTimeEndSearch", startTimeEndSearch + " 23:59:59");
			}
			if(endTimeBeginSearch != null && !endTimeBeginSearch.equals(""))
			{
				exportCondition += "   失效开始时间：" + endTimeBeginSearch;
				whereMap.put("endTimeBeginSearch", endTimeBeginSearch + " 00:00:00");
			}
			if(endTimeEndSearch != null && !endTimeEndSearch.equals(""))
			{
				exportCondition += "   失效结束时间：" + endTimeEndSearch;
				whereMap.put("endTimeEndSearch", endTimeEndSearch + " 23:59:59");
			}
			if(orgManagerSearch != null && !orgManagerSearch.equals(""))
			{
				exportCondition += "   组织负责人：" + orgManagerSearch;
				whereMap.put("orgManagerSearch", orgManagerSearch);
			}
			if(authorizeNumSearch != null && !authorizeNumSearch.equals(""))
			{
				exportCondition += "   编制：" + authorizeNumSearch;
				whereMap.put("authorizeNumSearch", authorizeNumSearch);
			}
			if(fIDSearch != null && !fIDSearch.equals(""))
			{
				exportCondition += "   父级组织：" + fIDSearch;
				whereMap.put("fIDSearch", fIDSearch);
			}
			if(stateValueSearch != null && !stateValueSearch.equals(""))
			{
				// The label shows '0' as normal and every other value as deleted.
				exportCondition += "   状态：" + (stateValueSearch.equals("0") ? "正常" :"删除");
				whereMap.put("stateValueSearch", stateValueSearch);
			}
			// If the text still equals the bare prefix, no filter was added, so the line reads
			// 'none'.
			if(exportCondition.equals("导出条件  "))
			{
				exportCondition += "无";
			}
			List<Object> al = ibatisSqlmap.queryForList("OrganizeManage.selectOrgnizeList", whereMap);
			Date d=new Date();
			SimpleDateFormat df=new SimpleDateFormat("yyyyMMddHHmmss");
			String finalStr = df.format(d);
			// reset() discards any headers or buffered output set earlier, before the attachment
			// headers are added.
			response.reset();
			response.setContentType("application/x-excel;charset=gb2312");
			// The name is a 14-digit yyyyMMddHHmmss timestamp plus '.xls'. Its GBK bytes are
			// re-read as ISO-8859-1, so the header carries those bytes unchanged.
			String filename = new String((finalStr+".xls").getBytes("GBK"),"ISO8859-1");
			response.setHeader("Content-Disposition","attachment; filename=\""+filename+"\""); 
			response.setLocale(Locale.CHINA);
			os = response.getOutputStream();
			wwb = Workbook.createWorkbook(os);
			WritableSheet ws = wwb.createSheet("组织列表",0);//创建一个工作表,第0页	
			// Widths are given in characters; columns 0, 1 and 4 keep the default width.
			ws.setColumnView(2, 25);
			ws.setColumnView(3, 15);
			ws.setColumnView(5, 25);
			ws.setColumnView(6, 20);
			ws.setColumnView(7, 20);
			ws.setColumnView(8, 30);
			ws = refreashSheet(al, ws, exportCondition);
			// write() has to come before close(). The finally block closes the workbook before the
			// stream it writes to.
			wwb.write();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// The cause is only logged; the caller receives an Exception with no message.
			throw new Exception();
		}
		finally{
			if(wwb!=null){
				wwb.close();
			}
			if(os!=null){
				os.close();
			}
		}
	}
	
	/**
	 * Labels take the column first and then the row, so column 0 and row 0 stay empty and the
	 * table spans columns 1 to 8.
	 */
	public static WritableSheet refreashSheet(List<Object> al, WritableSheet ws, String exportCondition)throws Exception 
	{
		// Each format gets its own font. The title is ice blue and centred, the condition line ice
		// blue and left-aligned, the headers orange, and the data plain weight and centred both
		// ways. All formats have medium borders.
		WritableFont wfc = new WritableFont(WritableFont.ARIAL,10,WritableFont.BOLD,false,UnderlineStyle.NO_UNDERLINE,Colour.BLACK);
		WritableCellFormat wcfFC = new WritableCellFormat(wfc);
		wcfFC.setBackground(Colour.ICE_BLUE);
		wcfFC.setAlignment(Alignment.CENTRE);
		wcfFC.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
		
		WritableFont wfc1 = new WritableFont(WritableFont.ARIAL,10,WritableFont.BOLD,false,UnderlineStyle.NO_UNDERLINE,Colour.BLACK);
		WritableCellFormat wcfFC1 = new WritableCellFormat(wfc1);
		wcfFC1.setBackground(Colour.WHITE);
		wcfFC1.setAlignment(Alignment.CENTRE);
		wcfFC1.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
		
		WritableFont wfc2 = new WritableFont(WritableFont.ARIAL,10,WritableFont.BOLD,false,UnderlineStyle.NO_UNDERLINE,Colour.BLACK);
		WritableCellFormat wcfFC2 = new WritableCellFormat(wfc2);
		wcfFC2.setBackground(Colour.YELLOW);
		wcfFC2.setAlignment(Alignment.CENTRE);
		wcfFC2.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
		
		WritableFont wfc3 = new WritableFont(WritableFont.ARIAL,10,WritableFont.BOLD,false,UnderlineStyle.NO_UNDERLINE,Colour.BLACK);
		WritableCellFormat wcfFC3 = new WritableCellFormat(wfc3);
		wcfFC3.setBackground(Colour.ICE_BLUE);
		wcfFC3.setAlignment(Alignment.LEFT);
		wcfFC3.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
		
		WritableFont wf4 = new WritableFont(WritableFont.ARIAL,10,WritableFont.NO_BOLD,false,UnderlineStyle.NO_UNDERLINE,Colour.BLACK);
		WritableCellFormat wcfF4 = new WritableCellFormat(wf4);
		wcfF4.setBackground(Colour.WHITE);
		wcfF4.setAlignment(Alignment.CENTRE);
		wcfF4.setVerticalAlignment(VerticalAlignment.CENTRE);
		wcfF4.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
		
		WritableFont wfc5 = new WritableFont(WritableFont.ARIAL,10,WritableFont.BOLD,false,UnderlineStyle.NO_UNDERLINE,Colour.BLACK);
		WritableCellFormat wcfFC5 = new WritableCellFormat(wfc5);
		wcfFC5.setBackground(Colour.ORANGE);
		wcfFC5.setAlignment(Alignment.CENTRE);
		wcfFC5.setBorder(Border.ALL, BorderLineStyle.MEDIUM);

	    Label tableHead = new Label(1, 1, "组织列表", wcfFC);
		ws.addCell(tableHead);
		// The title and the condition line are each merged across columns 1 to 8 of their row.
		ws.mergeCells(1, 1, 8, 1);
		
		Label tableCondition = new Label(1, 2, exportCondition, wcfFC3);
		ws.addCell(tableCondition);
		ws.mergeCells(1, 2, 8, 2);
		
		Label idLabel = new Label(1, 3, "组织ID", wcfFC5);
		Label nameLabel = new Label(2, 3, "组织名称", wcfFC5);
		Label managerLabel = new Label(3, 3, "组织负责人", wcfFC5);
		Label authorizeLabel = new Label(4, 3, "编制", wcfFC5);
		Label parentLabel = new Label(5, 3, "上级组织", wcfFC5);
		Label startLabel = new Label(6, 3, "生效时间", wcfFC5);
		Label endLabel = new Label(7, 3, "失效时间", wcfFC5);
		Label detailLabel = new Label(8, 3, "备注", wcfFC5);
		
		ws.addCell(idLabel);
		ws.addCell(nameLabel);
		ws.addCell(managerLabel);
		ws.addCell(authorizeLabel);
		ws.addCell(parentLabel);
		ws.addCell(startLabel);
		ws.addCell(endLabel);
		ws.addCell(detailLabel);
			
		// Record i goes to row i + 4, below the title (row 1), the condition (row 2) and the
		// headers (row 3). The first record therefore lands on row 4.
		for (int i = 0; i < al.size(); i++) 
		{
			// id, orgName, orgManagerName, authorizeNum and startTime are read without a null
			// check, so a null in any of them throws and the export fails. fOrgName, endTime and
			// detail fall back to defaults.
			String id = ((HashMap)al.get(i)).get("id").toString();
			String orgName = ((HashMap)al.get(i)).get("orgName").toString();
			String orgManagerName = ((HashMap)al.get(i)).get("orgManagerName").toString();
			String authorizeNum = ((HashMap)al.get(i)).get("authorizeNum").toString();
			// An authorizeNum of -1 is shown as unlimited.
			if(authorizeNum.equals("-1"))
			{
				authorizeNum = "无限制";
			}
			// A record with no parent name is labelled as the root node.
			String fOrgName = "根节点";
			if(((HashMap)al.get(i)).get("fOrgName") != null)
			{
				fOrgName = ((HashMap)al.get(i)).get("fOrgName").toString();
			}
			String startTime = ((HashMap)al.get(i)).get("startTime").toString();
			String endTime = "";
			if(((HashMap)al.get(i)).get("endTime") != null)
			{
				endTime = ((HashMap)al.get(i)).get("endTime").toString();
			}
			String detail = "";
			if(((HashMap)al.get(i)).get("detail") != null)
			{
				detail = ((HashMap)al.get(i)).get("detail").toString();
			}
			
			Label idLabel1 = new Label(1, i + 4, id, wcfF4);
			Label nameLabel1 = new Label(2, i + 4, orgName, wcfF4);
			Label managerLabel1 = new Label(3, i + 4, orgManagerName, wcfF4);
			Label authorizeLabel1 = new Label(4,i + 4, authorizeNum, wcfF4);
			Label parentLabel1 = new Label(5, i + 4, fOrgName, wcfF4);
			Label startLabel1 = new Label(6, i + 4, startTime, wcfF4);
			Label endLabel1 = new Label(7, i + 4, endTime, wcfF4);
			Label detailLabel1 = new Label(8, i + 4, detail, wcfF4);
			
			ws.addCell(idLabel1);
			ws.addCell(nameLabel1);
			ws.addCell(managerLabel1);
			ws.addCell(authorizeLabel1);
			ws.addCell(parentLabel1);
			ws.addCell(startLabel1);
			ws.addCell(endLabel1);
			ws.addCell(detailLabel1);
		}
		return ws;
	}
	
	//判断新增或者编辑时用户帐号是否唯一
	public static boolean isUniqueUserAcct(SqlMapClient ibatisSqlmap, String userAcct, String userId) throws Exception{
		boolean isUnique = true;
		try {
			HashMap<String, Object> whereMap = new HashMap<String, Object>();
			whereMap.put("userAcctInsert", userAcct);
			whereMap.put("isUniqueUserId", userId);
			whereMap.put("deleteFlagHidden", 0);
			// The count query gets the account, the user id (null on add) and delete flag 0. A
			// count of 0 means the account is unique and any other count, such as 1, means it is
			// taken; a null or empty result leaves the default true.
			Object obj = ibatisSqlmap.queryForObject("SystemManage.selectSysMemberListCount", whereMap);
			if(obj != null && !obj.toString().equals(""))
			{
				int counts = Integer.parseInt(obj.toString());
				if(counts == 0){
					isUnique = true;
				}
				else{
					isUnique = false;
				}
			}	
		}
		catch (Exception e) {
			e.printStackTrace();
			// Every failure is rewrapped with the add-failure message, even when the caller is
			// doUpdateSubmit.
			throw new Exception("新增系统用户失败");
		}
		return isUnique;
	}
	
	
	//上传文件的保存路径：同名文件已在时加序号，不覆盖别人的附件
	private static String newUploadPath(String fileName) throws Exception{
		// The folder and the name are joined by plain concatenation. createNewFile creates the
		// file only when it is absent and returns false when it exists, so the loop tries a.doc,
		// then 1_a.doc, 2_a.doc and so on. The first name it creates is reserved and returned as
		// an empty file, and an IOException propagates to the caller.
		String path = InitSystemConfig.UPLOAD_FILE_PATH + fileName;
		for(int n = 1; !new File(path).createNewFile(); n++){
			path = InitSystemConfig.UPLOAD_FILE_PATH + n + "_" + fileName;
		}
		return path;
	}
	
	//获取当前最大系统用户ID号
	public static int getMaxUserId(SqlMapClient ibatisSqlmap) throws Exception{
		int maxId = 0;
		try {
			HashMap<String, String> whereMap = new HashMap<String, String>();
			Object obj = ibatisSqlmap.queryForObject("SystemManage.getMaxUserId", whereMap);
			// A null or empty result, as from an empty table, leaves maxId at 0.
			if(obj != null && !obj.toString().equals(""))
			{
				maxId = Integer.parseInt(obj.toString());
			}	
		}
		catch (Exception e) {
			e.printStackTrace();
			// Failures are rewrapped with the add-failure message; doAddSubmit is the caller in
			// this class.
			throw new Exception("新增系统用户失败");
		}
		return maxId;
	}
}
