/*
 * Request wrapper that can replace the real parameters with a saved table and that builds SSO
 * login URLs carrying a Base64-encoded return address. Before a login redirect, getSsoLoginUrl()
 * stores the current parameters in the session under a generated id and appends
 * ralvazoSsoJumpId=id to the return URL. When the user comes back, SsoRequestDealFilter takes that
 * table out of the session and passes it to setHt, and from then on every parameter getter reads
 * from it.
 */
package cn.com.ralvazo.sso.tool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import java.util.Base64;

/**
 * Request的包装类
 * @Title: RalvazoSSORequestWrap.java
 **/

public class RalvazoSSORequestWrap extends HttpServletRequestWrapper {

	/**
	 * When this is non-null it overrides the wrapped request's parameters in all four parameter
	 * getters; when it is null those getters pass through to the wrapped request.
	 */
	private Hashtable<String,String[]> ht = null;
	private String loginUrl = null;
	private String logoutUrl = null;
	private RalvazoFormIdGenerater generater = null;
	
	public RalvazoSSORequestWrap(ServletRequest request,String loginUrl,String logoutUrl,RalvazoFormIdGenerater generater) {
		super((HttpServletRequest)request);
		this.loginUrl = loginUrl;
		this.logoutUrl = logoutUrl;
		this.generater = generater;
	}
	
	public void setHt(Hashtable<String, String[]> paramMap) {
		ht = paramMap;
	}

	public String getParameter(String name){
		if(ht!=null){
			String[] s = ht.get(name);
			if(s!=null){
				// Only the first of several values is returned, as the servlet getParameter
				// contract requires.
				return s[0];
			}
			// Once a saved table is set, a name that is absent from it yields null even if the
			// real request has that parameter.
			return null;
		}else{
			return super.getParameter(name);
		}
	}
	
	public Map getParameterMap(){
		if(ht!=null){
			return ht;
		}
		return super.getParameterMap();
	}
	
	public Enumeration getParameterNames(){
		if(ht!=null){
			return ht.keys();
		}
		return super.getParameterNames();
	}
	
	public String[] getParameterValues(String name){
		if(ht!=null){
			return ht.get(name);
		}
		return super.getParameterValues(name);
	}
	
	/**
	 * 通过当前的请求 获取单点登陆页面的地址
	 * @return 登陆页面URL String
	**/
	public String getSsoLoginUrl(){
		//获得session用来存放请求的参数
		HttpSession session = this.getSession();
		String url = "";
		String queryString = this.getQueryString();
		//取得原参数MAP集合，用来验证原来请求是否有参数
		if(this.getParameterMap().size()!=0){
			//如果原请求有参数 
			//生成ID
			String id = generater.getId();
			//得到全部的key值
			Enumeration<String> enume = this.getParameterNames();
			Hashtable<String,String[]> ht = new Hashtable<String,String[]>();
			//循环出参数，封装到map中
			while(enume.hasMoreElements()){
				String name = enume.nextElement();
				// Values come from this wrapper's own getters, so if a table is already installed,
				// that table is what gets saved again.
				ht.put(name, this.getParameterValues(name));
			}
			//封装好的参数存到session中
			session.setAttribute(id, ht);
			//组装请求路径
			url = this.getRequestURL()+"?ralvazoSsoJumpId="+id;
			if(queryString!=null){
				url = new StringBuilder(url).append("&").append(queryString).toString();
			}		
		}else{
			//原请求没有参数，生成新的URL
			url = this.getRequestURL().toString();
		}
		//带上请求的地址 生成单点登陆页面路径
		return getSsoLoginUrl(url);
	}
	
	/**
	 * 取得单点登陆页面地址
	 * @param gotoUrl：要跳转的地址
	 * @return String 单点登陆页面地址
	**/
	public String getSsoLoginUrl(String gotoUrl){
		//获得session用来取得sessionid
		HttpSession session = this.getSession();
		// The session id is inserted as a ;jsessionid path parameter ahead of any query; for
		// example, /p?x=1 becomes /p;jsessionid=ABC?x=1. This lets the return trip reach the
		// session that holds the saved parameters.
		if(gotoUrl.indexOf("?")>-1){
			// The limit of 2 splits only at the first '?', so any later '?' stays inside the query
			// part.
			String[] urlArray = gotoUrl.split("\\?", 2);
			gotoUrl = new StringBuilder(urlArray[0]).append(";jsessionid=").append(session.getId()).append("?").append(urlArray[1]).toString();
		}else{
			gotoUrl = new StringBuilder(gotoUrl).append(";jsessionid=").append(session.getId()).toString();
		}
		//对地址进行base64编码
		Base64.Encoder  base64e  =  Base64.getEncoder();
		gotoUrl =  base64e.encodeToString(gotoUrl.getBytes()).replaceAll("\r", "").replaceAll("\n", "");  
		try {
			// as a query parameter, or its "+" arrives as a space
			gotoUrl = URLEncoder.encode(gotoUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The Java platform always supports UTF-8, so this branch is not expected to run; the
			// exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		// String.valueOf turns a null loginUrl into the text "null" instead of throwing an
		// exception.
		return new StringBuilder(String.valueOf(loginUrl)).append("?url=").append(gotoUrl).toString();
	}
	
	/**
	 * 退出地址
	 * @return String 
	**/
	public String gotoSsoLogout(){
		// Returns the configured logout URL unchanged.
		return logoutUrl;
	}

	public Hashtable<String, String[]> getHt() {
		return ht;
	}
}
