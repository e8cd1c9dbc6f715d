/*
 * Contract for turning a message template plus its parameters into the final text.
 */
package cn.com.ralvazo.sso.common.exception;

public interface ISsoExceptionMsgDealHandle {
	
	public String dealMsg(String msg,String... param);
}
