-- 表结构和初始数据（MariaDB），由 scripts/db.sh 导入

-- 系统设置（一行）
create table system_info (
	id int primary key,
	systemName varchar(100) comment '系统名称',
	systemDesigner varchar(100) comment '设计者',
	loginPageStyle varchar(50) comment '登录页面样式',
	systemSkin varchar(50) comment '皮肤',
	systemSkinName varchar(50) comment '皮肤名称',
	topPanDisplay varchar(10) comment '显示顶部',
	southPanDisplay varchar(10) comment '显示底部',
	menuRegion varchar(20) comment '菜单位置',
	menuCollapse varchar(10) comment '菜单折叠',
	menuAnimate varchar(10) comment '菜单动画',
	menuBackground varchar(50) comment '菜单背景',
	isApprove varchar(10) comment '注册需审核（0否 1是）',
	houTaiZhuTi varchar(50) comment '后台专题',
	qianTaiZhuTi varchar(50) comment '前台专题',
	zhuCeZhuTi varchar(50) comment '注册页面（style 目录下的路径）',
	buttonPlace varchar(20) comment '按钮位置',
	searchPlace varchar(20) comment '查询位置'
) default charset=utf8mb4;
insert into system_info values (1, '后台管理系统', '系统管理员', '1', 'default', '默认', '1', '1', 'west', '0', '1', '',
	'0', '1', '1', '1/register.html', 'top', 'top');

-- 系统用户：登录信息
create table user_info (
	id int primary key comment '用户ID',
	userAcct varchar(50) not null comment '登录帐号',
	userPass varchar(255) comment '密码（加密）',
	userType int comment '用户类型（1管理员 2注册用户）',
	status int not null default 1 comment '状态（1可用 0停用）',
	deleteFlag int not null default 0 comment '删除标记（1已删除）'
) default charset=utf8mb4;

-- 系统用户：详细信息
create table user_info_detail (
	id int primary key,
	userName varchar(50),
	userAge int,
	userSex varchar(10),
	userPhone varchar(50),
	bumen varchar(100),
	zhiwei varchar(100),
	idcard varchar(50),
	userDetail varchar(1000),
	userDoc varchar(500),
	registerTime date
) default charset=utf8mb4;

-- 管理员 admin，密码 admin
insert into user_info values (1, 'admin', 'E34707E3F7B4627B', 1, 1, 0);
insert into user_info_detail (id, userName, registerTime) values (1, '管理员', curdate());

-- 菜单：fid 为上级菜单，0 为根
create table menu_info (
	id int primary key,
	fid int not null default 0,
	menu_name varchar(100) not null,
	menu_todo varchar(200),
	menu_table varchar(100),
	menu_type int not null default 1,
	menu_status int not null default 1,
	is_default int not null default 0,
	front_show int not null default 0
) default charset=utf8mb4;
insert into menu_info (id, fid, menu_name, menu_todo, menu_table) values
	(1, 0, '系统管理', null, null),
	(2, 1, '系统设置', 'setting.do', 'system_info'),
	(3, 1, '组织管理', 'orgManage.do', 'organize_info'),
	(4, 1, '用户管理', 'systemUserManage.do', 'user_info'),
	(5, 1, '角色菜单授权', 'roleMenuManage.do', 'role_menu'),
	(6, 0, '辅助工具', null, null),
	(7, 6, '功能代码对照', 'code.do', null),
	(8, 6, '数据库结构', 'db.do', null),
	(9, 6, '安装说明', 'setup.do', null),
	(10, 6, '二次开发', 'tech.do', null),
	(11, 6, '卸载', 'uninstall.do', null),
	(12, 1, '用户菜单授权', 'userMenuManage.do', 'user_menu'),
	(13, 1, '用户数据权限', 'userDataManage.do', 'user_data'),
	(14, 0, '文章编辑', 'zensaTia.do', 'wenzhangguanli');

create table user_menu (
	userId int not null,
	menuId int not null
) default charset=utf8mb4;
insert into user_menu select 1, id from menu_info;

create table role_menu (
	roleID int not null,
	menuId int not null
) default charset=utf8mb4;

-- 项目（数据权限）
create table project_info (
	id int primary key,
	projectName varchar(100) not null
) default charset=utf8mb4;
insert into project_info values (1, '项目一'), (2, '项目二'), (3, '项目三');

create table user_data (
	userId int not null,
	projectId int not null
) default charset=utf8mb4;

-- 组织
create table organize_info (
	id int primary key auto_increment comment '组织ID',
	fID int not null default 0 comment '上级组织ID（0为根）',
	fName varchar(100) comment '上级组织名称',
	orgName varchar(100) not null comment '组织名称',
	authorizeNum int not null default -1 comment '编制（-1无限制）',
	startTime datetime not null comment '生效时间',
	endTime datetime comment '失效时间',
	orgManager int comment '组织负责人（用户ID）',
	detail varchar(1000) comment '备注',
	deleteFlag int not null default 0 comment '删除标记（1已删除）'
) default charset=utf8mb4;
insert into organize_info (id, fID, fName, orgName, authorizeNum, startTime, orgManager) values
	(1, 0, null, '总部', -1, now(), 1);

-- 文章
create table wenzhangguanli (
	id int primary key auto_increment comment '文章ID',
	zhengwen text comment '正文'
) default charset=utf8mb4;
insert into wenzhangguanli values (1, '欢迎使用后台管理系统。');
