/*
 * Template for cookie-based login: subclasses supply credential checking and the login and logout
 * hooks, while this class drives saving, reading and clearing the cookies through
 * CookiesSsoUserUtil. Each instance is bound to one request, response and config, but the user
 * cache is a single static map shared by every instance. getUserInfo ties the pieces together: a
 * cookie user marked canLogin is passed through login again whenever the session has not yet
 * recorded a login, which saves the cookies and runs onLogin.
 */
package cn.com.ralvazo.sso.sso_implement;

import cn.com.ralvazo.sso.common.exception.SsoException;
import cn.com.ralvazo.sso.sso_interface.ISsoLogin;
import cn.com.ralvazo.sso.util.CookiesSsoUserUtil;
import cn.com.ralvazo.sso.util.LruLinkedHashMap;
import cn.com.ralvazo.sso.vo.CookieSsoConfigVo;
import cn.com.ralvazo.sso.vo.SsoUserVo;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class ACookiesSso implements ISsoLogin,Cloneable{

	private static Logger logger = Logger.getLogger(ACookiesSso.class);
	
	
	private CookieSsoConfigVo ccvo = new CookieSsoConfigVo(); //配置信息
	/**
	 * Created lazily by whichever getUserCache overload runs first; its capacity is fixed by that
	 * call and later configs do not resize it.
	 */
	private static Map<String,SsoUserVo> userCache = null; //用户缓存
	private HttpServletRequest request = null;
	private HttpServletResponse response = null;
	
	/**
	 * 初始化方法 
	 */
	public ACookiesSso(CookieSsoConfigVo ccvo,HttpServletRequest request,HttpServletResponse response){
		this.ccvo = ccvo;
		this.request = request;
		this.response = response;
		// Ensures the shared cache exists before any login or logout touches it.
		getUserCache(ccvo);
	}
	
	/**
	 * 判断是否能登陆成功 传入用户对象，对用户密码校验。
	 * 如果登陆出错，返回SsoUserVo时，该对象的canLogin属性为false
	 * @param user
	 * @return
	 */
    public abstract SsoUserVo isCanLogin(SsoUserVo user);
	
	/**
	 * 登陆成功后动作，例如记录数据库 抽象方法，调用该方法时调用登陆之后动作。
	 */
	@Override
	public abstract void onLogin(SsoUserVo su,HttpServletRequest request,HttpServletResponse response);
	/**
	 * 注销后动作，例如记录数据库
	 */
	@Override
	public abstract void onLogout(SsoUserVo su,HttpServletRequest request,HttpServletResponse response);
	

	/**
	 * 调用登陆方法
	 * 1.调用isCanLogin方法。
	 * 2.判断返回结果。
	 *   2.1：把用户信息保存到cookie当中。
	 *   2.2：然后调用登陆后动作onLogin()方法。
	 *   2.3：如果返回用户为空，抛出异常信息。
	 */
	@Override
	public SsoUserVo login(SsoUserVo user) throws UnsupportedEncodingException, SsoException{
		SsoUserVo result = isCanLogin(user);
		// A null from isCanLogin aborts before cookies are written or onLogin runs; a non-null
		// result is saved even when its canLogin is false.
		if(result==null){
			throw new SsoException("\u8c03\u7528\u767b\u9646\u65b9\u6cd5\uff0c\u8fd4\u56de\u7528\u6237\u4e3a\u7a7a");
		}else{
			CookiesSsoUserUtil.saveSsoCookies(result,ccvo, request, response, userCache);
		}
		logger.debug("login user:"+user.getUsername());
		onLogin(result,request,response);
		return result;
	}

	/**
	 * 判断是否登陆
	 */
	@Override
	public boolean isLogin() throws UnsupportedEncodingException, SsoException {
		return CookiesSsoUserUtil.isLogin(ccvo, request, userCache);
	}

	/**
	 * 退出登陆方法，清除登陆信息后调用onLogout()方法。
	 */
	@Override
	public void logout() throws UnsupportedEncodingException, SsoException{
		// The user is cloned before the cookies and cache entry are removed, so onLogout receives
		// a copy taken before removal.
		SsoUserVo user = (SsoUserVo)CookiesSsoUserUtil.getLoginUser(ccvo,request,false).clone();
		CookiesSsoUserUtil.removeSsoCookies(user,ccvo, request,response, userCache);
		onLogout(user,request,response);
	}

	@Override
	public SsoUserVo getUserInfo() throws UnsupportedEncodingException, SsoException{
		SsoUserVo user = CookiesSsoUserUtil.getLoginUser(ccvo,request,false);
		if(user.isCanLogin()){ //session中尚未标记已登陆时，重新执行登陆。
			// The session flag is read under the key derived from the config; absent or false both
			// trigger a fresh login, and only true skips it.
			Object hasLoginSession = request.getSession().getAttribute(CookiesSsoUserUtil.getSsoSessionKey(ccvo));
			if(hasLoginSession==null){
				user = login(user);
			}else{
				Boolean bhls = (Boolean)hasLoginSession;
				if(!bhls.booleanValue()){
					user = login(user);
				}
			}
		}
		logger.debug("get user:"+user.getUsername());
		return user;
	}
	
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

	/**
	 * 获取 http 请求
	 * @return
	 */
	public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * 设置 http 请求
	 * @param request
	 */
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * 获取 http 响应
	 * @return
	 */
	public HttpServletResponse getResponse() {
		return response;
	}

	/**
	 * 设置 http 响应
	 * @param response
	 */
	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	/**
	 * 获取 配置信息
	 * @return
	 */
	public CookieSsoConfigVo getCcvo() {
		return ccvo;
	}

	/**
	 * 设置 配置信息
	 * @param ccvo
	 */
	public void setCcvo(CookieSsoConfigVo ccvo) {
		this.ccvo = ccvo;
	}

	/**
	 * 获取缓存集合
	 * @return
	 */
	public static synchronized Map<String,SsoUserVo> getUserCache() {
		// Fallback capacity of 5000 when no config is at hand; synchronized so concurrent first
		// calls create only one map.
		if(userCache==null){
			userCache = Collections.synchronizedMap(new LruLinkedHashMap<String,SsoUserVo>(5000));
		}
		return userCache;
	}
	
	/**
	 * 获取缓存集合
	 * @param ccvo
	 * @return
	 */
	public static synchronized Map<String,SsoUserVo> getUserCache(CookieSsoConfigVo ccvo) {
		if(userCache==null){
			userCache = Collections.synchronizedMap(new LruLinkedHashMap<String,SsoUserVo>(ccvo.getUserCacheSize()));
		}
		return userCache;
	}
}
