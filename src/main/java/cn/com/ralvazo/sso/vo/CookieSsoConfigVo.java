/*
 * Plain bean of the cookie SSO settings: the charset, the cookie lifetime and domain, the
 * one-place-login switch, the cache size, the name prefix, the encryption password, and a nested
 * FilterConfig for the login-check filter. It is read by CookiesSsoUserUtil and by the filters.
 */
package cn.com.ralvazo.sso.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置信息: the settings of cookie_sso.xml.
 */
public class CookieSsoConfigVo implements Cloneable {

	private String charset;
	/**
	 * Passed to Cookie.setMaxAge on every login cookie. A value of 0 would make the browser delete
	 * the cookies at once, which is how removal is done.
	 */
	private int cookieTime; // seconds
	private String domain;
	private boolean useOnlyOnePlaceLogin;
	private int userCacheSize;
	/**
	 * CookiesSsoUserUtil prefixes each cookie name and the session key with this value plus "_",
	 * so apps that share logins need the same progName.
	 */
	private String progName;
	/**
	 * The AES key is the SHA-256 of this string's bytes in charset, so changing it makes every
	 * cookie already issued fail to decrypt.
	 */
	private String password; // the key of the cookies' encryption
	/**
	 * Created here and never replaced, since there is no setter, so getFilterConfig does not
	 * return null.
	 */
	private FilterConfig filterConfig = new FilterConfig();

	/**
	 * The settings of SimpleCheckLoginFilter.
	 */
	public static class FilterConfig {

		/**
		 * The page the filter redirects to when a request needs a login.
		 */
		private String loginUrl;
		private String className; // the ISsoLogin that the filter creates
		private List<String> openUrls = new ArrayList<String>(); // patterns of URLs that need no login

		public String getLoginUrl() {
			return loginUrl;
		}

		public void setLoginUrl(String loginUrl) {
			this.loginUrl = loginUrl;
		}

		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		/**
		 * Returns the list itself, not a copy, so callers change the open URLs by adding to it;
		 * there is no setter.
		 */
		public List<String> getOpenUrls() {
			return openUrls;
		}
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public int getCookieTime() {
		return cookieTime;
	}

	public void setCookieTime(int cookieTime) {
		this.cookieTime = cookieTime;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public boolean isUseOnlyOnePlaceLogin() {
		return useOnlyOnePlaceLogin;
	}

	public void setUseOnlyOnePlaceLogin(boolean useOnlyOnePlaceLogin) {
		this.useOnlyOnePlaceLogin = useOnlyOnePlaceLogin;
	}

	public int getUserCacheSize() {
		return userCacheSize;
	}

	public void setUserCacheSize(int userCacheSize) {
		this.userCacheSize = userCacheSize;
	}

	public String getProgName() {
		return progName;
	}

	public void setProgName(String progName) {
		this.progName = progName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public FilterConfig getFilterConfig() {
		return filterConfig;
	}

	/**
	 * super.clone is shallow: the copy shares the same FilterConfig, and its openUrls list, with
	 * the original. Since the class implements Cloneable, the catch is not reached.
	 */
	@Override
	public Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
		return obj;
	}
}
