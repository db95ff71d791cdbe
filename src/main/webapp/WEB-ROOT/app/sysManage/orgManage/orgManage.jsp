<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>组织管理</title></head>
<body>
<h1>组织管理</h1>
<h2>查询 / 导出</h2>
<form method="post" action="/orgManage.do">
	<p>组织名称 <input type="text" name="orgNameSearch"> 组织负责人 <input type="text" name="orgManagerSearch">
		编制 <input type="text" name="authorizeNumSearch"> 上级组织ID <input type="text" name="fIDSearch"></p>
	<p>生效时间 <input type="text" name="startTimeBeginSearch" placeholder="yyyy-MM-dd"> 至 <input type="text" name="startTimeEndSearch" placeholder="yyyy-MM-dd">
		失效时间 <input type="text" name="endTimeBeginSearch" placeholder="yyyy-MM-dd"> 至 <input type="text" name="endTimeEndSearch" placeholder="yyyy-MM-dd"></p>
	<p>起始行 <input type="text" name="start" value="0"> 行数 <input type="text" name="limit" value="20"></p>
	<p><button type="submit" name="flag" value="getJsonStore">查询</button>
		<button type="submit" name="flag" value="doExportExcel">导出Excel</button></p>
</form>
<h2>新增</h2>
<form method="post" action="/orgManage.do">
	<input type="hidden" name="flag" value="doAddSubmit">
	<p>上级组织ID <input type="text" name="fID" value="0"> 上级组织名称 <input type="text" name="fName"></p>
	<p>组织名称 <input type="text" name="orgName"> 组织负责人（用户ID） <input type="text" name="orgManager"></p>
	<p>编制（-1无限制） <input type="text" name="authorizeNum" value="-1"> 失效日期 <input type="text" name="endTime" placeholder="yyyy-MM-dd"></p>
	<p>备注 <input type="text" name="detail"></p>
	<p><input type="submit" value="新增"></p>
</form>
<h2>修改</h2>
<form method="post" action="/orgManage.do">
	<input type="hidden" name="flag" value="doUpdateSubmit">
	<p>组织ID <input type="text" name="id"></p>
	<p>上级组织ID <input type="text" name="fID" value="0"> 上级组织名称 <input type="text" name="fName"></p>
	<p>组织名称 <input type="text" name="orgName"> 组织负责人（用户ID） <input type="text" name="orgManagerHiddenName"></p>
	<p>编制（-1无限制） <input type="text" name="authorizeNum" value="-1"> 失效时间 <input type="text" name="endTime" placeholder="yyyy-MM-dd HH:mm:ss"></p>
	<p>备注 <input type="text" name="detail"></p>
	<p><input type="submit" value="修改"></p>
</form>
<h2>删除 / 解冻</h2>
<form method="post" action="/orgManage.do">
	<input type="hidden" name="flag" value="doDeleOrUnDele">
	<p>组织ID <input type="text" name="id">
		<select name="deleteFlag"><option value="1">删除</option><option value="0">解冻</option></select>
		<input type="submit" value="提交"></p>
</form>
<h2>查看</h2>
<form method="get" action="/orgManage.do">
	<input type="hidden" name="flag" value="doView">
	<p>组织ID <input type="text" name="id"> <input type="submit" value="查看"></p>
</form>
</body>
</html>
