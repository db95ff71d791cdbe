/*
 * Base for Spring MVC controllers. A subclass implements handleRequest and can end it with
 * toFinish, which pairs a view name with a HashMap of model entries in one ModelAndView for the
 * view to render.
 */
package app.pub.base;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

/**
 * 所有控制器的基类
 */
public abstract class BaseFormController implements Controller {

	public abstract ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception;

	/**
	 * 跳转到页面 url，并带上数据 model
	 */
	public ModelAndView toFinish(String url, HashMap model, HttpServletRequest request, HttpServletResponse response) {
		return new ModelAndView(url, model);
	}
}
