/*
 * Central-side login helper that asks remote HTTP endpoints whether a user may log in and keeps
 * the outcome in cookies via CenterCookiesSsoUserUtil. init must be called first to load the
 * config and set the app id, seed and the two endpoint URLs. isCanLogin posts the user's auth code
 * to the auth endpoint, and login saves its result to cookies before calling onLoginAfter;
 * getUserInfo later posts the cookie's refresh token to the login endpoint to fetch current
 * details. Unlike ACookiesSso, request and response are passed into each call rather than held as
 * fields.
 */
package cn.com.ralvazo.sso.sso_implement;

import cn.com.ralvazo.sso.common.exception.SsoException;
import cn.com.ralvazo.sso.util.CenterCookiesSsoUserUtil;
import cn.com.ralvazo.sso.util.HttpUtil;
import cn.com.ralvazo.sso.util.MD5;
import cn.com.ralvazo.sso.vo.CookieSsoConfigVo;
import cn.com.ralvazo.sso.vo.SsoUserVo;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;

/**
 * 提供给中心使用的实现，调用认证接口检验用户是否能登陆
 */
public abstract class BCookiesSso implements Cloneable {

	private static Logger logger = Logger.getLogger(BCookiesSso.class);

	/**
	 * 用于转换初始化时间
	 */
	private static ThreadLocal<SimpleDateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss"));

	private CookieSsoConfigVo ccvo = new CookieSsoConfigVo(); // 配置信息
	
	//系统标记
	private String appId;
	
	//判断是否能登陆需要传输的密钥
	private String appSeed;
	
	//判断是否能够登陆的接口地址
	private String authApiUrl;
	
	//登陆后进行登陆的接口地址用于再次获取用户信息
	private String loginApiUrl;

	/**
	 * 初始化方法
	 * 
	 */
	public void init(String cookieSsoFileName,String appId,String appSeed,String authApiUrl,String loginApiUrl)
			throws FileNotFoundException, JDOMException, JAXBException {
		// Replaces the default empty config; the other methods rely on ccvo, appId and the URLs,
		// so calls made before init see the default config and null values.
		ccvo = CenterCookiesSsoUserUtil
				.loadCookieSsoConfigVo(cookieSsoFileName);
		this.appId = appId;
		this.appSeed = appSeed;
		this.authApiUrl=authApiUrl;
		this.loginApiUrl = loginApiUrl;
	}

	/**
	 * 判断是否能登陆成功 传入用户对象，调用认证接口校验授权码。
	 * 如果登陆失败，返回SsoUserVo时，该对象的canLogin属性为false，msg为失败原因
	 */
	public SsoUserVo isCanLogin(SsoUserVo user, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		SsoUserVo result = new SsoUserVo();
		String authCode = user.getAuthCode();
		Properties values = new Properties();
		values.put("appId", appId);
		values.put("authCode", authCode);
		// Request signature: MD5 of appId, auth code and seed concatenated in that order, sent as
		// check_sum alongside the first two.
		String checkSum = MD5.compute(appId+authCode+appSeed);
		values.put("check_sum", checkSum);
		HttpUtil hu = new HttpUtil();
		// The response body is decoded as UTF-8 and must be a JSON object with an integer code.
		byte[] post = hu.post(authApiUrl, values,"utf-8");
		String json = new String(post,"utf-8");
		//字符串解析成json对象
		JSONObject object = JSONObject.fromObject(json);
		
		//调用get方法来获取json中的key对应的值，分别登陆传回的接口提供的json格式获取对应的值。
		int code = object.getInt("code");
		// Only code 1 counts as success; any other code copies the response's msg into the result
		// and marks it unable to log in.
		if(code == 1){
			result.setCanLogin(true);
		}else{
			String msg = object.getString("msg");
			result.setMsg(msg);
			result.setCanLogin(false);
		}
		if(result.isCanLogin()){
			//获取用户信息json
			JSONObject userVo = object.getJSONObject("result");
			int userId = userVo.getInt("userId");
			String userName = userVo.getString("userName");
			String nickName = userVo.getString("nickname");
			String refreshToken= userVo.getString("refreshToken");
			String initDateStr = userVo.getString("initDate");
			String phoneNum = userVo.getString("phoneNum");
			// initDate must match yyyy-MM-dd HH:mm:ss or parse throws ParseException, which
			// propagates out of this method.
			Date initDate = BCookiesSso.dateFormat.get().parse(initDateStr);
			
			//把从json中获取到的信息，设置到userVo中。
			result.setUserId(userId);
			result.setUsername(userName);
			result.setNickName(nickName);
			result.setRefreshToken(refreshToken);
			result.setInitDate(initDate);
			result.setPhoneNum(phoneNum);
		}
		return result;
	}

	public abstract void onLoginAfter(SsoUserVo su, HttpServletRequest request,
			HttpServletResponse response);

	public abstract void onLogoutAfter(SsoUserVo su,
			HttpServletRequest request, HttpServletResponse response);

	/**
	 * 调用登陆方法 1.调用isCanLogin方法。 2.判断返回结果。
	 * 2.1：把用户信息保存到cookie当中。
	 *      2.2：然后调用登陆后动作onLoginAfter()方法。
	 */
	public SsoUserVo login(SsoUserVo user, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		SsoUserVo result = isCanLogin(user, request, response);
		if (result == null) {
			throw new SsoException("\u8c03\u7528\u767b\u9646\u65b9\u6cd5\uff0c\u8fd4\u56de\u7528\u6237\u4e3a\u7a7a");
		} else {
			// Cookies are written under the appId for every non-null result, including one whose
			// canLogin is false.
			CenterCookiesSsoUserUtil.saveSsoCookies(result, ccvo, request,
					response, appId);
		}
		logger.debug("login user:" + result.getUsername());
		onLoginAfter(result, request, response);
		return result;
	}

	/**
	 * 退出登陆方法，清除cookie中的登陆信息后调用onLogoutAfter()方法。
	 */
	public void logout(HttpServletRequest request, HttpServletResponse response)
			throws UnsupportedEncodingException, SsoException {
		// Cloned before removal so onLogoutAfter receives a copy taken before the cookies are
		// cleared.
		SsoUserVo user = (SsoUserVo) CenterCookiesSsoUserUtil.getSsoCookies(
				ccvo, request, false, appId).clone();
		CenterCookiesSsoUserUtil.removeSsoCookies(user, ccvo, request,
				response, appId);
		onLogoutAfter(user, request, response);
	}

	/**
	 * 获取用户信息，此时会调用登陆接口。
	 * 1.从cookie中取出登陆信息。
	 * 2.用其中的刷新码调用登陆接口获取用户信息。
	 * 3.将获取到的用户信息放在SsoUser中返回
	 */
	public SsoUserVo getUserInfo(HttpServletRequest request) throws Exception {
		SsoUserVo user = CenterCookiesSsoUserUtil.getSsoCookies(ccvo, request, false,
				appId);
		// Only a cookie user marked canLogin triggers the remote call; otherwise the cookie user
		// is returned as is.
		if (user.isCanLogin()) {
			SsoUserVo result = new SsoUserVo();
			//获取刷新码，然后去调用登陆接口获取用户信息。
			String refreshToken = user.getRefreshToken(); 
			String uuid = user.getUuid();
			Properties values = new Properties();
			values.put("appId", appId);
			values.put("refreshToken", refreshToken);
			// Same signature scheme as isCanLogin, with the refresh token in place of the auth
			// code.
			String checkSum = MD5.compute(appId+refreshToken+appSeed);
			values.put("check_sum", checkSum);
			HttpUtil hu = new HttpUtil();
			byte[] post = hu.post(loginApiUrl, values,"utf-8");
			String json = new String(post,"utf-8");
			JSONObject object = JSONObject.fromObject(json);
			int code = object.getInt("code");
			if(code == 1){
				result.setCanLogin(true);
			}else{
				String msg = object.getString("msg");
				result.setMsg(msg);
				result.setCanLogin(false);
			}
			// The returned object is built from the response alone, so it carries no refresh token
			// or uuid from the cookie.
			if(result.isCanLogin()){
				JSONObject userVo = object.getJSONObject("result");
				int userId = userVo.getInt("userId");
				String userName = userVo.getString("userName");
				String nickName = userVo.getString("nickname");
				String initDateStr = userVo.getString("initDate");
				String phoneNum = userVo.getString("phoneNum");
				Date initDate = BCookiesSso.dateFormat.get().parse(initDateStr);
				
				result.setUserId(userId);
				result.setUsername(userName);
				result.setNickName(nickName);
				result.setInitDate(initDate);
				result.setPhoneNum(phoneNum);
			}
			return result;
		}
		return user;
	}
	
	/**
	 * 获取刷新码
	 */
	public String getRefreshToken(HttpServletRequest request) throws Exception{
		SsoUserVo user = CenterCookiesSsoUserUtil.getSsoCookies(ccvo, request, false,
				appId);
		// Returns null when the cookie user is not marked canLogin.
		if(user.isCanLogin()){
			return user.getRefreshToken();
		}else{
			return null;
		}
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

}
