/*
 * An unchecked error that carries a numeric code, a source string and a description, and returns
 * the description as getMessage. The public constants name codes that callers compare against
 * getErrCode. When the bridge flag is set, both printStackTrace overloads print the source text in
 * place of a stack trace. Throwable.printStackTrace() writes to System.err through the PrintStream
 * overload, so that path follows the flag too.
 */
package com.vellelia.myerp.exception;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

public class BKError extends RuntimeException {

	static public final long serialVersionUID = 0x01;

	/**
	 * 自定义的错误码,主要提出特殊处理的错误码
	 */
	// 没有父记录的明细表对应的错误码。
	public final static int LNG_ERR_PARENTID = 11111;

	// 明细表记录个数错误。
	public final static int LNG_ERR_RECORDCOUNT = 22222;

	// 逻辑主键重复。
	public final static int LNG_ERR_LOGICKEY = 33333;

	// 明细表出现无主键。
	public final static int LNG_ERR_ALLLOGICKEY = 44444;

	// 设置的字段不可为空，但是保存时为空。
	public static final int LNG_ERR_NONULL = 9999;

	// 重复错误
	public static final int LNG_ERR_REPEATINRST = 6666;

	// 默认字段错误
	public final static int LNG_ERR_DEFAULTFIELD = 7777;

	// 最大量不能小于最小量
	public static final int LNG_ERR_MINANDMAX = 8888;

	// =================================
	// (此处开始为定义的系统错误码)

	// 对象表节点未定义。
	public static final int SYS_ERR_OBJTABLENODEFINE = 93;

	// 明细表锁定错误。
	public static final int SYS_ERR_DETAILLOCK = 107;

	// 超过最大的授权用户数。
	public static final int ERR_LOGIN_MAXUSER = 137;

	// web中延迟表达式异常
	public static final int SYS_ERR_WEB_DELAYEXP = 99;

	// 没有登录
	public static final int CON_ERR_NOLOGIN = 16;

	// 显示上下文时没有上下文ID
	public static final int NO_CONTEXTID_WHEN_SHOWCONTEXT = 1028;

	// 摄像头状态异常
	public static final int CAMERASTATUS_ERROR = 1106;

	// (此处结束为定义的系统错误码)
	// ========================

	/**
	 * 错误码
	 */
	private int errCode = -1;
	/**
	 * 引起错误的源
	 */
	private String errSource = null;
	/**
	 * 错误信息
	 */
	private String errDes = null;

	/**
	 * Every other constructor ends here; the superclass gets no message or cause, so getMessage
	 * relies on errDes.
	 */
	public BKError(int code, String oSrc, String oDes, boolean isSuper) {
		this.errCode = code;
		this.errSource = oSrc;
		this.errDes = oDes;
	}

	public BKError(int oCode, String oSrc, String oDes) {
		this(oCode, oSrc, oDes, false);
	}

	/**
	 * An error given only a description gets code 12345 and an empty source.
	 */
	public BKError(String errDes) {
		this(12345, "", errDes, false);
	}

	/**
	 * False unless set after construction; it decides how both printStackTrace overloads behave.
	 */
	private boolean bridgeError = false;

	public void setBridgeError(boolean bridgeError) {
		this.bridgeError = bridgeError;
	}

	public boolean isBridgeError() {
		return bridgeError;
	}

	/**
	 * 得到错误码
	 * 
	 * @return
	 */
	public int getErrCode() {
		return errCode;
	}

	/**
	 * 设置错误码
	 * 
	 * @param errCode
	 *            errCode
	 */
	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	/**
	 * 得到错误的描述
	 * 
	 * @return
	 */
	public String getErrDes() {
		return errDes;
	}

	/**
	 * 设置错误的描述
	 * 
	 * @param errDes
	 *            errDes
	 */
	public void setErrDes(String errDes) {
		this.errDes = errDes;
	}

	/**
	 * 得到错误的源
	 * 
	 * @return
	 */
	public String getErrSource() {
		return errSource;
	}

	/**
	 * 设置错误的源
	 * 
	 * @param s
	 */
	public void setErrSource(String s) {
		this.errSource = s;
	}

	/**
	 * 
	 * 显示错误的信息
	 * 
	 * @return errDes
	 */
	public String getMessage() {
		// Overrides the superclass message, so toString and logs show errDes, which may be null.
		return this.errDes;
	}

	/**
	 * printStackTrace
	 * 
	 * @param s
	 *            PrintStream
	 */
	public void printStackTrace(PrintStream s) {
		if (isBridgeError()) {
			try {
				// String.getBytes uses the platform default charset. PrintStream.write(byte[])
				// declares IOException, which is why it is wrapped in a RuntimeException.
				s.write(errSource.getBytes());
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
		} else {
			super.printStackTrace(s);
		}
	}

	/**
	 * printStackTrace
	 * 
	 * @param s
	 *            PrintWriter
	 */
	public void printStackTrace(PrintWriter s) {
		if (isBridgeError()) {
			// Writes the source text with no line break and no flush.
			s.write(errSource);
		} else {
			super.printStackTrace(s);
		}
	}

}
