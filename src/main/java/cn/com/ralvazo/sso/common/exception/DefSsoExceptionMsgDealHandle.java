/*
 * Fills numbered placeholders in order: message "a {1} b {2}" with params x, y becomes "a x b y";
 * null params return the message unchanged.
 */
package cn.com.ralvazo.sso.common.exception;

/**
 * 依次用参数替换消息中的占位符：{1}...{n}
 */
public class DefSsoExceptionMsgDealHandle implements ISsoExceptionMsgDealHandle{


	@Override
	public String dealMsg(String msg, String... param) {
		String result = msg;
		if (param == null) {
			return result;
		}
		int index = 1;
		for (Object s : param) {
			result = result.replace("{"+index+"}", s.toString());
			index++;
		}
		return result;
	}

}
