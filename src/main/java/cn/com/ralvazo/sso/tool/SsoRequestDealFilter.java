/*
 * Filter that restores request parameters saved before an SSO login redirect. When
 * ralvazoSsoJumpId is present, it takes the table stored in the session under that id, removes the
 * entry so it is used once, and installs the table on the RalvazoSSORequestWrap. It must run after
 * SsoWrapRequestFilter, because it casts the request to that wrapper.
 */
package cn.com.ralvazo.sso.tool;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * request请求的处理过滤器
 * @Title: SsoRequestDealFilter.java
 **/

public class SsoRequestDealFilter implements Filter {

   
	public void destroy() {
	}

	
	public void doFilter(ServletRequest request, ServletResponse response,FilterChain chain) throws IOException, ServletException {
		String ssoId = request.getParameter("ralvazoSsoJumpId");
		//获得session 用来获取session中的ID对应的map；
		HttpSession session = ((HttpServletRequest)request).getSession();
		// If the id's entry is already gone, the lookup returns null, and setHt(null) leaves the
		// wrapper reading the real parameters.
		if(ssoId!=null&&ssoId.length()!=0){
			//得到原请求的参数
			Hashtable<String,String[]> ht = (Hashtable<String,String[]>)session.getAttribute(ssoId);
			//清除session中被存放进去过的数据
			session.removeAttribute(ssoId);
			//为requestWrap放入原请求的参数
			((RalvazoSSORequestWrap)request).setHt(ht);
		}
		// A request without a non-empty jump id passes through unchanged.
		chain.doFilter(request, response);
	}


	public void init(FilterConfig filterConfig) throws ServletException {
	}

}
