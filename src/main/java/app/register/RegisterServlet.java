/*
 * Serves the registration page by reading the "zhuCeZhuTi" setting inside a database session and
 * forwarding to a page chosen by that value. GET is routed to doPost, and the session is closed in
 * every case.
 */
package app.register;

import app.pub.database.DBUtils;
import app.sysManage.setting.Setting;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class RegisterServlet extends HttpServlet {

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // GET goes through the same path as POST, so a plain link to the servlet also renders the
        // page.
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        ModelAndView modelAndView = null;
        SqlMapClient sqlMap = null;
        try {
            sqlMap = DBUtils.getSqlMap(getClass());
            // 开启事务！
            sqlMap.startTransaction();

            // getSetting returns an empty string when the settings query fails or does not return
            // exactly one row.
            String zhuCeZhuTi = Setting.getSetting(sqlMap, request, response, "zhuCeZhuTi");
            // For example, a value "2" forwards to "/WEB-ROOT/app/register/style2", and an empty
            // value forwards to ".../style".
            RequestDispatcher rd = request
                    .getRequestDispatcher("/WEB-ROOT/app/register/style" + zhuCeZhuTi);
            rd.forward(request, response);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a failed forward, is rethrown as a servlet error.
            throw new ServletException(e);
        } finally {
            // The null check covers getSqlMap throwing before sqlMap is assigned.
            if (sqlMap != null) {
                DBUtils.closeSqlMap(sqlMap, getClass());
            }
        }
    }

}
