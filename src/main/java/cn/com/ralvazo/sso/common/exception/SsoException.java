/*
 * Checked exception whose message is a template, expanded on every getMessage call by a shared
 * static handler that replaces {1}..{n} with the stored parameters.
 */
package cn.com.ralvazo.sso.common.exception;

public class SsoException extends Exception {
	
	private static ISsoExceptionMsgDealHandle msgDealHandle= new DefSsoExceptionMsgDealHandle();
	private String[] param = null;
	private String message = "";
	
	public SsoException() {
	}
	
	
	@Override
	public String getMessage() {
		return msgDealHandle.dealMsg(message, param);
	}

	
	/**
	 * @param message 异常提示内容
	 * @param param 提示内容变量
	 */
	public SsoException(String message,String... param) {
		super(message);
		this.message = message;
		this.param = param;
	}

	public SsoException(Throwable cause) {
		super(cause);
		// Keeps the cause's description as the template, with no parameters to substitute.
		this.message = super.getMessage();
	}

}
