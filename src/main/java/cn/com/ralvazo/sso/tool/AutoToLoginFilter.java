/*
 * Servlet filter that lets a request continue only when the ISsoLogin stored under
 * issologinAttributeName returns a user whose username and password are both non-null. Otherwise
 * it redirects the browser to the SSO login page built by the request wrapper. It relies on
 * SsoWrapRequestFilter running earlier, because that filter wraps the request and stores the
 * ISsoLogin attribute.
 */
package cn.com.ralvazo.sso.tool;

import cn.com.ralvazo.sso.common.exception.SsoException;
import cn.com.ralvazo.sso.sso_interface.ISsoLogin;
import cn.com.ralvazo.sso.vo.SsoUserVo;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * 自动去登陆的过滤器
 * @Title: AutoToLoginFilter.java
 **/

public class AutoToLoginFilter implements Filter {

	/**
	 * Request attribute key under which SsoWrapRequestFilter stored the ISsoLogin. It must be set
	 * to the same value configured there.
	 */
	private String issologinAttributeName;
	
	
	public String getIssologinAttributeName() {
		return issologinAttributeName;
	}


	public void setIssologinAttributeName(String issologinAttributeName) {
		this.issologinAttributeName = issologinAttributeName;
	}


	public void destroy() {
	}


	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		try {
			ISsoLogin isl = (ISsoLogin)request.getAttribute(issologinAttributeName);
			SsoUserVo su = isl.getUserInfo();
			if(su.getPassword()!=null&&su.getUsername()!=null){
				chain.doFilter(request, response);
			}else{
				// The cast only succeeds on the RalvazoSSORequestWrap installed upstream. Building
				// this URL also saves the current parameters in the session, so they can be
				// restored after login.
				String url = ((RalvazoSSORequestWrap)request).getSsoLoginUrl();
				((HttpServletResponse)response).sendRedirect(url);
			}
		} catch (SsoException e) {
			// SsoException is wrapped so that it fits the Filter method signature.
			throw new ServletException(e);
		}
	}


	public void init(FilterConfig filterConfig) throws ServletException {
	
	}

}
