/*
 * A minimal ACookiesSso subclass that approves every user and leaves the after-login and
 * after-logout hooks empty. Its constructor has the (CookieSsoConfigVo, HttpServletRequest,
 * HttpServletResponse) signature that SsoWrapRequestFilter.setUserClass looks up by reflection, so
 * this class name can be configured there.
 */
package cn.com.ralvazo.sso.test;

import cn.com.ralvazo.sso.common.exception.SsoException;
import cn.com.ralvazo.sso.sso_implement.ACookiesSso;
import cn.com.ralvazo.sso.vo.CookieSsoConfigVo;
import cn.com.ralvazo.sso.vo.SsoUserVo;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @Title: CookiesSso.java
 **/

public class CookiesSso extends ACookiesSso {
	
	
	public CookiesSso(CookieSsoConfigVo ccvo,HttpServletRequest request, HttpServletResponse response) {
		super(ccvo,request,response);
	}
	@Override
	public SsoUserVo isCanLogin(SsoUserVo user) {
		// Sets canLogin to true for any user and returns the same object, so this class performs
		// no credential check of its own.
		user.setCanLogin(true);
		return user;
	}

	@Override
	public void onLogin(SsoUserVo user,HttpServletRequest request,HttpServletResponse response) {
		
	}

	@Override
	public void onLogout(SsoUserVo user,HttpServletRequest request,HttpServletResponse response) {
		
	}
	/**
	 * These overloads take the request and response as arguments, so they do not implement the
	 * no-argument ISsoLogin methods of the same names; as written they return null or false.
	 */
	public SsoUserVo getUserInfo(HttpServletRequest request,
			HttpServletResponse response) throws UnsupportedEncodingException,
			SsoException {
		return null;
	}
	public boolean isLogin(HttpServletRequest request,
			HttpServletResponse response) throws UnsupportedEncodingException,
			SsoException {
		return false;
	}
	public SsoUserVo login(SsoUserVo user,HttpServletRequest request,
			HttpServletResponse response) throws UnsupportedEncodingException,
			SsoException {
		return null;
	}
	public void logout(HttpServletRequest request,
			HttpServletResponse response) throws UnsupportedEncodingException,
			SsoException {
		
	}

}
