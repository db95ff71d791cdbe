package app.sysManage.systemUserManage;

import app.pub.base.BaseFormController;
import app.pub.database.DBUtils;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.springframework.web.servlet.ModelAndView;

/****************************************************************************
 * 功能描述： 菜单权限控制器
 ****************************************************************************/
public class UserMenuManage extends BaseFormController {
	/******************************************************************
	 * 处理用户菜单权限入口方法 
	 * @param request  请求对象
	 * @param response 返回对象
	 * @return ModelAndView
	 ******************************************************************/
	public ModelAndView handleRequest(
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		// 构造视图对象
		ModelAndView modelAndView = null;			
		// sql任务
		SqlMapClient sqlMap = null;					
		try {									
			// 获取请求类型 get post
	    	String method = request.getMethod();			
			// 初始化ModelAndView模型视图			
			modelAndView = null;					
			// 获取连接 			
			sqlMap = DBUtils.getSqlMap(this.getClass());  
			// 启动事务 			
			sqlMap.startTransaction(); 		  
			// get方式 调用doGet方法 				
			if (method != null && method.toLowerCase().equals("get")) {
				modelAndView = doGet(sqlMap, request, response);  
			} else if (method != null && method.toLowerCase().equals("post")) {
				//  post 方式 调用doPost 方法				
				modelAndView = doPost(sqlMap, request, response);  
			}	
			// 提交事务
			sqlMap.commitTransaction();  
		} catch (Exception e) {  
			// 异常捕获
			e.printStackTrace();   // 打印异常日志信息
		} finally {
			//关闭资源连接
			DBUtils.closeSqlMap(sqlMap, this.getClass());  
		}
		// 返回模型视图
		return modelAndView;  
	}
	/******************************************************************
	 * doGet方法
	 * @param sqlMap 		SqlMap对象
	 * @param request 		HttpServletRequest对象
	 * @param response 		HttpServletResponse对象
	 * @return ModelAndView
	 ******************************************************************/
	public ModelAndView doGet(
			SqlMapClient sqlMap,
			HttpServletRequest request, 
			HttpServletResponse response) throws Exception {
		try {
			// 构造返回结果集合对象
			HashMap<Object,Object> resultMap = new HashMap<Object,Object>();  // 集合对象
			resultMap.put("userID", request.getParameter("userID"));  // 参数userID
			resultMap.put("from", request.getParameter("from")); // 请求来源
			// 跳转页面
			return toFinish("/WEB-ROOT/app/sysManage/systemUserManage/userMenuManage.jsp", resultMap,
					request, response);  // 转向界面
		} catch (Exception e) {  // 处理异常类型
			e.printStackTrace();  // 打印异常信息
			throw new Exception(e.getMessage());  // 再次抛出异常信息
		}
	}
	/******************************************************************
	 * doPost请求
	 * @param sqlMap 		SqlMap对象
	 * @param request 		HttpServletRequest对象
	 * @param response 		HttpServletResponse对象
	 * @return ModelAndView
	 ******************************************************************/
	public ModelAndView doPost(
			SqlMapClient sqlMap,HttpServletRequest request, HttpServletResponse response) throws Exception {
		// 构造结果集合对象
		HashMap resultMap = new HashMap(); 
		PrintWriter pw=null;  // 流对象
		try {
			// 设置返回编码方式utf-8
			response.setCharacterEncoding("utf-8");
			// 请求类型
			String flag = request.getParameter("flag");  
			if(flag!=null&&flag.equals("getUserMenu")){
				// 请求来源
				String from = request.getParameter("from");   
				String menuStr="";   // 字符串对象
				if(from!=null&&from.equals("setting")){
					// 前台显示菜单树
					menuStr=doGetFontMenu(sqlMap,request,response);   
				} else if(from!=null&&from.equals("userManage")){
					// 用户管理界面的用户菜单树
					menuStr=doGetUserMenu(sqlMap,request,response);   
				}
				// 输出菜单json
				response.getWriter().write(menuStr);   
				return null;
			} else if(flag!=null&&flag.equals("doUpdate")){
				// 保存用户菜单权限
				doUpdate(sqlMap,request,response);  // 更新菜单权限
				return null;  // 不跳转页面
			} else if(flag!=null&&flag.equals("doUpdateFontDisplayMenu")){
				// 设置前台显示菜单
				doUpdateFontDisplayMenu(sqlMap,request,response);   // 修改菜单显示
				return null;   // 不跳转页面
			} else {
				// 跳转页面
				return new ModelAndView("/WEB-ROOT/app/sysManage/systemUserManage/userMenuManage.jsp",
						resultMap);  
			}
		} catch(Exception e) {  // 捕获异常
			e.printStackTrace();  // 打印异常信息
			throw new Exception(e.getMessage());  // 再次抛出异常信息
		} finally {  // 在最后
			//最后关闭pw资源
			if(pw!=null) {  // 如果pw对象不为null
				pw.close();  // 关闭资源
			}
		}
	}
	/******************************************************************
	 * 根据已有的用户权限生成用户权限树
	 * @param sqlMap 		SqlMap对象
	 * @param request 		HttpServletRequest对象
	 * @param response 		HttpServletResponse对象
	 * @return String
	 ******************************************************************/
	@SuppressWarnings("unchecked")
	public String doGetUserMenu(SqlMapClient sqlMap, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String jsonStore="";   // json 集合字符串
		List list=null;  // 创建集合对象
		try {
			HashMap where =new HashMap();   // 创建查询集合
			String node = request.getParameter("node");  // 获取前台节点node
			String userID=request.getParameter("userID");  // 获取前台用户id参数
			where.put("nowId", node);   // 放入节点nodeid参数
			// 在指定查询节点node下查询所有菜单
			list =sqlMap.queryForList("UserManage.select_all_menu",where);
			for(int i=0;i<list.size();++i) {  // 遍历集合
				HashMap innerMap=(HashMap)list.get(i);  // 集合对象放入HashMap中
				String leaf_count=innerMap.get("leaf_count").toString();  // 子节点数目 大于0表示有子节点 等于0无子节点
				String menu_id=innerMap.get("id").toString();   // 获取菜单id
				String is_default=innerMap.get("is_default").toString();  // 是否默认菜单
				if(leaf_count!=null&&!leaf_count.equals("0")){
					 // 子节点数不为0 则不是叶子节点
					innerMap.put("leaf", false);
				} else {
					// 无孩子节点 设置为叶子节点
					innerMap.put("leaf", true);
				}
				 // 不能拖动
				innerMap.put("draggable", false);
				if(userID!=null&&!userID.equals("")&&userID.equals("-1")){
					// 用户id为-1时按默认菜单设置选中
					if(is_default.equals("1")){
						// 默认菜单节点选中
						innerMap.put("checked", true);
					} else {
						// 其他节点未选中
						innerMap.put("checked", false);
					}
				} else if(userID!=null&&!userID.equals("")&&!userID.equals("-1")){
					// 按指定用户已有的菜单权限设置选中
					where.put("userID", userID);   // 放入userid
					where.put("menu_id", menu_id);    // 放入menuid
					// 查询用户是否拥有该菜单权限
					Object menuAuth=sqlMap.queryForObject("UserManage.select_user_menu_auth",where);
					// 查询结果转换为数字 大于0则选中
					innerMap.put("checked",Integer.parseInt(menuAuth.toString())>0);
				}
			}
			JSONArray json = JSONArray.fromObject(list);  //  集合json化
			jsonStore=json.toString();   
			return jsonStore;
		} catch (Exception ex) {  // 异常捕获
			ex.printStackTrace(); // 打印异常信息
			throw new Exception(ex.getMessage());  // 再次抛出异常信息
		}
	}
	/******************************************************************
	 * 生成前台显示菜单树
	 * @param sqlMap 		SqlMap对象
	 * @param request 		HttpServletRequest对象
	 * @param response 		HttpServletResponse对象
	 * @return String
	 ******************************************************************/
	@SuppressWarnings("unchecked")
	public String doGetFontMenu(SqlMapClient sqlMap, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String jsonStore="";  // 返回json
		List list=null;   // 集合 
		try {
			HashMap where =new HashMap();  // 构建查询条件 
			String node = request.getParameter("node");  // 获取nodeid
			where.put("nowId", node);   // 放入nodeid
			// 从指定节点node下查询所有菜单列表
			list =sqlMap.queryForList("UserManage.select_all_menu",where);  // 查询菜单列表
			for(int i=0;i<list.size();++i) {  // 遍历集合
				HashMap innerMap=(HashMap)list.get(i);  // 赋值
				// 子节点数目 大于0则不是叶子节点 否则是
				String leaf_count=innerMap.get("leaf_count").toString();
				// 前台显示标识
				String frontS=innerMap.get("frontS").toString();
				if(leaf_count!=null&&!leaf_count.equals("0")){
					// 子节点数不为0则不是叶子节点
					innerMap.put("leaf",false);
				} else {
					// 叶子节点是叶子节点
					innerMap.put("leaf", true);
				}
				// 不能拖动
				innerMap.put("draggable", false);
				// 前台显示标识大于0则选中
				innerMap.put("checked", Integer.parseInt(frontS)>0);
			}
			JSONArray json = JSONArray.fromObject(list);  // 构造json数组结构
			jsonStore=json.toString();   // 转换json
			return jsonStore;  // 返回
		} catch (Exception ex) {
			// 异常捕获
			ex.printStackTrace();   // 打印异常
			throw new Exception(ex.getMessage());  // 再次抛出异常
		}
	}
	/******************************************************************
	 * 增加用户菜单权限
	 * @param sqlMap 		SqlMap对象
	 * @param request 		HttpServletRequest对象
	 * @param response 		HttpServletResponse对象
	 ******************************************************************/
	public void doUpdate(SqlMapClient sqlMap, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		//输出流
		PrintWriter pw=null;
		try {
			response.setCharacterEncoding("utf-8");
			// 输出流对象 输出返回结果
			pw=response.getWriter();   // response对象
			// 获取菜单选择
			String[] userMenuAlList=request.getParameter("userMenuAl").split(","); 
			// 获取用户id
			String userId=request.getParameter("userID");   
			if(userId!=null&&!userId.equals("")&&userId.equals("-1")){
				// 对于默认菜单
				HashMap where=new HashMap();  // 条件集合
				// 先清除默认菜单
				sqlMap.update("SystemManage.updateUserDefaultMenu1",where); 
				for(int i=0;i<userMenuAlList.length;++i){
					if(!userMenuAlList[i].equals("")){
						where.put("menuId", userMenuAlList[i]);   // 当前菜单id
						// 设置为默认菜单
						sqlMap.update("SystemManage.updateUserDefaultMenu2",where);	
					}
				}
			} else if(userId!=null&&!userId.equals("")&&!userId.equals("-1")){
				// 用户id不能为空 且不为-1
				HashMap where=new HashMap();  // 构造查询集合
				// 传入对其权限属性
				where.put("userId",userId);  // 传入id
				if(userMenuAlList!=null&&userMenuAlList.length>0){
					sqlMap.update("UserManage.delete_user_menu",where);   // 先删除后全部增加
					for(int i=0;i<userMenuAlList.length;++i){  // 遍历数组
						if(!userMenuAlList[i].equals("")){
							where.put("menuId", userMenuAlList[i]);    // 建立关联关系
							// 增加用户与菜单的关联关系
							sqlMap.update("UserManage.insert_user_menu",where); 
						}
					}
				}
			}
			//构建返回信息执行成功
			pw.write("{success:true,msg:'授权用户菜单成功！'}");  
		} catch (Exception e) {  // 捕获异常类型
			e.printStackTrace();  // 打印异常
			//构建返回信息执行失败
			pw.write("{success:false,msg:'授权用户菜单失败！'}");  
			// 抛出异常
			throw new Exception(e.getMessage());  
		} finally {
			//最后关闭资源
			if(pw!=null) {   // 资源不为空
				//关闭资源
				pw.close();  
			}
		}
	}
	/******************************************************************
	 * 设置前台显示菜单
	 * @param sqlMap 		SqlMap对象
	 * @param request 		HttpServletRequest对象
	 * @param response 		HttpServletResponse对象
	 ******************************************************************/
	public void doUpdateFontDisplayMenu(
			SqlMapClient sqlMap,HttpServletRequest request, 
			HttpServletResponse response) throws Exception {
		PrintWriter pw=null;  // 输出流对象
		try {
			response.setCharacterEncoding("utf-8");   // 设置编码方式
			pw=response.getWriter();   // 获取response对象属性
			String userMenuAl=request.getParameter("userMenuAl");  // 传入修改的对象
			HashMap where=new HashMap();  // 构造条件对象集合
			sqlMap.update("SystemManage.updateFontDisplayMenu0",where);  // 调用语句全部设置为不可显示
			if(userMenuAl!=null&&!userMenuAl.equals("")){
				// 如果参数不为空不为null，则修改权限显示
				where.put("menuIdIn", userMenuAl);  // 放入menuid参数
				sqlMap.update("SystemManage.updateFontDisplayMenu",where); 
			}
			pw.write("{success:true,msg:'设置前台显示菜单成功！'}");  // 返回值
		} catch (Exception e) {  // 异常捕获
			e.printStackTrace();   // 打印异常信息
			// 返回错误信息
			pw.write("{success:false,msg:'设置前台显示菜单失败！'}");  
			throw new Exception(e.getMessage());  // 再次抛出异常
		} finally {  // 最后
			if(pw!=null) {  // 如果资源不为空
				pw.close();  // 关闭资源
			}
		}
	}
}
