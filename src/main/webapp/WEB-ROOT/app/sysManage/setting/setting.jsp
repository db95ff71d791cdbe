<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>系统设置</title></head>
<body>
<h1>系统设置</h1>
<form method="post" action="/setting.do">
	<input type="hidden" name="flag" value="getJsonStore">
	<input type="submit" value="查看当前设置">
</form>
<form method="post" action="/setting.do">
	<input type="hidden" name="flag" value="doUpdateSubmit">
	<p>设置ID <input type="text" name="id" value="1"></p>
	<p>系统名称 <input type="text" name="systemName"></p>
	<p>设计者 <input type="text" name="systemDesigner"></p>
	<p>登录页面样式 <input type="text" name="loginPageStyleHidden" value="1"></p>
	<p>皮肤 <input type="text" name="systemSkinHidden"></p>
	<p>皮肤名称 <input type="text" name="systemSkinName"></p>
	<p>显示顶部 <input type="text" name="topPanDisplayHidden" value="1"></p>
	<p>显示底部 <input type="text" name="southPanDisplayHidden" value="1"></p>
	<p>菜单位置 <input type="text" name="menuRegionHidden"></p>
	<p>菜单折叠 <input type="text" name="menuCollapseHidden" value="0"></p>
	<p>菜单动画 <input type="text" name="menuAnimateHidden" value="1"></p>
	<p>菜单背景 <input type="text" name="menuBackgroundHidden"></p>
	<p>注册需审核（0否 1是） <input type="text" name="isApproveHidden" value="0"></p>
	<p>后台专题 <input type="text" name="houTaiHidden" value="1"></p>
	<p>前台专题 <input type="text" name="qianTaiHidden" value="1"></p>
	<p>注册页面 <input type="text" name="zhuCeHidden" value="1/register.html"></p>
	<p>按钮位置 <input type="text" name="buttonPlaceHidden"></p>
	<p>查询位置 <input type="text" name="searchPlaceHidden"></p>
	<p><input type="submit" value="保存"></p>
</form>
</body>
</html>
