/*
 * Entry filter of the SSO chain. For each request it wraps the request in RalvazoSSORequestWrap,
 * creates a new ISsoLogin of the configured class by reflection, and stores it as a request
 * attribute where later filters and Tools can fetch it. loginUrl, logoutUrl, cscv,
 * issologinAttributeName and the user class must all be set through the setters before the first
 * request arrives.
 */
package cn.com.ralvazo.sso.tool;

import cn.com.ralvazo.sso.sso_interface.ISsoLogin;
import cn.com.ralvazo.sso.vo.CookieSsoConfigVo;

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

/**
 * 单点登陆的High level 实现 
 * @Title: SsoWrapRequestFilter.java
 * @Description: 须设置loginUrl 与 logoutUrl，可以通过spring 配置文件设置
 **/

public class SsoWrapRequestFilter implements Filter {
	
	private String loginUrl ;
	private String logoutUrl ;
	/**
	 * A single generator is shared by every request through this filter, so jump ids do not repeat
	 * across concurrent requests; its getId method is synchronized.
	 */
	private RalvazoFormIdGenerater generater = new RalvazoFormIdGenerater();
	private CookieSsoConfigVo cscv;
	/**
	 * Set by setUserClass; the target class must declare a public constructor taking
	 * (CookieSsoConfigVo, HttpServletRequest, HttpServletResponse).
	 */
	private Constructor<ISsoLogin> constructor;
	
	private String issologinAttributeName;
	
	public String getIssologinAttributeName() {
		return issologinAttributeName;
	}

	public void setIssologinAttributeName(String issologinAttributeName) {
		this.issologinAttributeName = issologinAttributeName;
	}

	public void setCscv(CookieSsoConfigVo cscv) {
		this.cscv = cscv;
	}

	public void setLogoutUrl(String logoutUrl) {
		this.logoutUrl = logoutUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	@SuppressWarnings("unchecked")
	public void setUserClass(String className) throws ClassNotFoundException, SecurityException, NoSuchMethodException{
		Class clazz = Class.forName(className);
		// getConstructor finds public constructors only, so a missing or non-public constructor
		// fails at configuration time with NoSuchMethodException.
		this.constructor = clazz.getConstructor(CookieSsoConfigVo.class,HttpServletRequest.class,HttpServletResponse.class);
	}

	
	public void destroy() {
		
	}


	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		try {
			// The wrapper replaces the request for the rest of the chain, which is why later casts
			// to RalvazoSSORequestWrap succeed.
			request = new RalvazoSSORequestWrap(request, loginUrl, logoutUrl, generater);
			// Each instance receives the result of cscv.clone() rather than cscv itself;
			// Tools.login with a cookieTime argument changes the config held by that instance.
			ISsoLogin isl = constructor.newInstance(cscv.clone(),(HttpServletRequest)request,(HttpServletResponse)response);
			request.setAttribute(issologinAttributeName, isl);
			chain.doFilter(request, response);
		} catch (Exception e) {
			// Reflection failures and anything thrown downstream, including IOException, are
			// wrapped in a ServletException.
			throw new ServletException(e);
		}
	}


	public void init(FilterConfig filterConfig) throws ServletException {
	
	}


}
