<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="org.springframework.web.util.HtmlUtils"%>
<%
	String from = (String) request.getAttribute("from");
	String id = request.getParameter("id");	// 要编辑的用户
	if (id != null && !id.matches("\\d+")) {
		id = null;
	}
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>系统用户管理</title></head>
<body>
<h1>系统用户管理</h1>
<h2>查询</h2>
<form method="post" action="/systemUserManage.do">
	<input type="hidden" name="flag" value="getJsonStore">
	<input type="hidden" name="from" value="<%= from == null ? "" : HtmlUtils.htmlEscape(from) %>">
	<p>姓名 <input type="text" name="userNameSearch"> 帐号 <input type="text" name="userAcctSearch">
		性别 <input type="text" name="userSexSearchHidden"> 年龄 <input type="text" name="userAgeSearch"></p>
	<p>电话 <input type="text" name="userPhoneSearch"> 单位 <input type="text" name="danweiSearch"> 部门 <input type="text" name="bumenSearch">
		职位 <input type="text" name="zhiweiSearch"> 身份证 <input type="text" name="idcardSearch"></p>
	<p>注册时间 <input type="text" name="registerTimeBeginSearch" placeholder="yyyy-MM-dd"> 至 <input type="text" name="registerTimeEndSearch" placeholder="yyyy-MM-dd">
		起始行 <input type="text" name="start" value="0"> 行数 <input type="text" name="limit" value="20"></p>
	<p><input type="submit" value="查询"></p>
</form>
<form method="post" action="/systemUserManage.do">
	<input type="hidden" name="flag" value="doExportExcel">
	<input type="submit" value="导出Excel">
</form>

<h2><%= id == null ? "新增" : "编辑用户 " + id %></h2>
<form method="post" enctype="multipart/form-data" accept-charset="GB2312"
	action="/systemUserManage.do?flag=<%= id == null ? "doAddSubmit" : "doUpdateSubmit&id=" + id + "&isChangeAttach=1" %>">
	<p>帐号 <input type="text" name="userAcct"> 姓名 <input type="text" name="userName"></p>
	<p>密码 <input type="password" name="userPass"> 确认密码 <input type="password" name="userPassConfirm"></p>
	<p>用户类型（1管理员 2普通用户） <input type="text" name="userType" value="2"> 年龄 <input type="text" name="userAge"></p>
	<p>性别 <input type="text" name="userSex"> 电话 <input type="text" name="userPhone"></p>
	<p>部门 <input type="text" name="bumen"> 职位 <input type="text" name="zhiwei"> 身份证 <input type="text" name="idcard"></p>
	<p>说明 <input type="text" name="userDetail"></p>
	<p>附件 <input type="file" name="userDoc"></p>
	<p><input type="submit" value="保存">
<% if (id != null) { %>
		<button type="submit" formaction="/systemUserManage.do?flag=doUpdateSubmit&id=<%= id %>&isChangeAttach=0">保存，不换附件</button>
<% } %>
	</p>
</form>
<form method="get" action="/systemUserManage.do">
	<p>编辑用户ID <input type="text" name="id"> <input type="submit" value="编辑"> <a href="/systemUserManage.do">新增</a></p>
</form>

<h2>删除 / 解冻 / 状态</h2>
<form method="post" action="/systemUserManage.do">
	<input type="hidden" name="flag" value="doDeleOrUnDele">
	<p>用户ID <input type="text" name="id">
		<select name="deleteFlag"><option value="1">删除</option><option value="0">解冻</option></select>
		<input type="submit" value="提交"></p>
</form>
<form method="post" action="/systemUserManage.do">
	<input type="hidden" name="flag" value="doUpdateStatus">
	<p>用户ID <input type="text" name="id">
		<select name="status"><option value="0">停用</option><option value="1">启用</option></select>
		<input type="submit" value="提交"></p>
</form>
</body>
</html>
