/*
 * Servlet filter that guards requests with a configurable login implementation. init reads
 * cookie_sso.xml from the classpath, resolves the configured class and its constructor taking
 * config, request and response, and stores them in static fields shared by all filter instances,
 * so init must succeed before doFilter. Each request gets a fresh login object stored on the
 * request, and URLs that need checking either pass on, redirect to the login URL, or end in logout
 * plus a ServletException.
 */
package cn.com.ralvazo.sso.filter;

import cn.com.ralvazo.sso.common.exception.SsoException;
import cn.com.ralvazo.sso.sso_interface.ISsoLogin;
import cn.com.ralvazo.sso.util.CookiesSsoUserUtil;
import cn.com.ralvazo.sso.util.SimpleCheckLoginFilterUtil;
import cn.com.ralvazo.sso.vo.CookieSsoConfigVo;
import cn.com.ralvazo.sso.vo.SsoUserVo;

import java.io.IOException;
import java.lang.reflect.Constructor;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SimpleCheckLoginFilter implements Filter{

	private static Logger logger = Logger.getLogger(SimpleCheckLoginFilter.class);
	private static CookieSsoConfigVo ccvo = new CookieSsoConfigVo();
	private static  Constructor<ISsoLogin>  constructor = null;
	private static Class clazz = null;
	
	@Override
	public void destroy() {
		
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		
		ISsoLogin csso=null;
		
		try {
			// Reflective creation; any failure, including a constructor that throws, surfaces as a
			// ServletException.
			csso = constructor.newInstance(ccvo, (HttpServletRequest)request, (HttpServletResponse)response);
		} catch (Exception ex) {
			throw new ServletException(ex);
		}
		
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		
		// The full URL plus query is what needCheckLogin matches; with no query string the
		// concatenation yields a trailing "?null".
		String uri = httpRequest.getRequestURL()
		                      .toString()+"?"+httpRequest.getQueryString() ;
		// 把cookiesso对象放到request当中。
		SimpleCheckLoginFilterUtil.putCookiesSsoLoginToRequest(httpRequest, csso);
		if(SimpleCheckLoginFilterUtil.needCheckLogin(uri, ccvo)){
			try {
				SsoUserVo user = csso.getUserInfo();
				user = csso.getUserInfo();   //此时会把用户信息更新到request的session当中。
				if(user.isCanLogin()){
					chain.doFilter(request, response);
				}else{
					((HttpServletResponse)response)
					  .sendRedirect(ccvo.getFilterConfig().getLoginUrl());
				}
			} catch (SsoException e) {
				// Logout is attempted before rethrowing; if it also fails, the original exception
				// is still the one wrapped and the logout error is dropped.
				try{
				csso.logout();
				}catch(SsoException e1){
					throw new ServletException(e);
				}
				throw new ServletException(e);
			}
		}else{
			chain.doFilter(request, response);
		}
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		try{
			// getFile gives a URL-encoded path, so %20 is turned back into spaces before the file
			// is read; a missing resource fails here and init throws ServletException.
			ccvo = CookiesSsoUserUtil.loadCookieSsoConfigVo( 
					SimpleCheckLoginFilter.class.getClassLoader()
                .getResource("cookie_sso.xml")
                .getFile().replaceAll("%20", " ")
			);
			// Trimmed once here so every later redirect uses the login URL without surrounding
			// whitespace.
			ccvo.getFilterConfig().setLoginUrl(ccvo.getFilterConfig().getLoginUrl().trim());
			clazz = Class.forName(ccvo.getFilterConfig().getClassName());
			constructor = clazz.getConstructor(
					CookieSsoConfigVo.class, HttpServletRequest.class, HttpServletResponse.class);
			logger.info("\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc SimpleCheckLoginFilter \ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\ufffd");
		}catch(Exception e){
			logger.error("\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc SimpleCheckLoginFilter \ufffd\ufffd\u02bc\ufffd\ufffd\u02a7\ufffd\ufffd",e);
			throw new ServletException(e);
		}
	}

}
