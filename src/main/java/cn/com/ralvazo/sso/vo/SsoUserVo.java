/*
 * Carries one user through login: the credentials, whether login is allowed and why not in msg,
 * the fields that an authentication centre returns, and the uuid of the current login.
 */
package cn.com.ralvazo.sso.vo;

import java.util.Date;

/**
 * 独立用户模型: the user that logs in, with whether it can and, if not, why (msg).
 */
public class SsoUserVo implements Cloneable {

	private String username;
	private String password;
	/**
	 * Defaults to false, so a new SsoUserVo counts as a refusal until some code sets it;
	 * CookiesSsoUserUtil.refused relies on this.
	 */
	private boolean canLogin;
	private String msg;
	private String authCode;
	private int userId;
	private String nickName;
	private String refreshToken;
	private Date initDate;
	private String phoneNum;
	/**
	 * Compared with the user's stored login when useOnlyOnePlaceLogin is on. When it is null,
	 * saveSsoCookies makes a new one, and a login again that keeps the cookies' uuid keeps its
	 * place.
	 */
	private String uuid;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isCanLogin() {
		return canLogin;
	}

	public void setCanLogin(boolean canLogin) {
		this.canLogin = canLogin;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public Date getInitDate() {
		return initDate;
	}

	public void setInitDate(Date initDate) {
		this.initDate = initDate;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Shallow copy: the initDate Date object is shared with the original, so changing it through
	 * one changes both.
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
