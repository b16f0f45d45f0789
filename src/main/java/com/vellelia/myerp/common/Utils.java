/*
 * Turns throwables into text, numeric codes and serialized bytes. Before serialization, any
 * throwable is rebuilt as a BKError flagged as a bridge error. That BKError holds the head
 * message, the stack trace text and the code of the deepest BKError in the cause chain, and
 * bytes2Exception reads it back. The message helpers walk getCause chains and treat BKError and
 * BKException specially.
 */
package com.vellelia.myerp.common;

import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

/**
 * 工具类
 */
public class Utils {

	/**
	 * 获取异常信息
	 */
	public static String getExceptionAllMessage(Throwable e) {
		if (e == null) {
			return null;
		}

		// 保存异常堆栈信息
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		e.printStackTrace(printWriter);

		// Strips this prefix from the trace, so com.vellelia.myerp.exception.BKError: x becomes
		// Error: x.
		return stringWriter.toString().replace("com.vellelia.myerp.exception.BK", "");
	}
	
	/**
	 * 异常转换之前预处理
	 * 
	 * 将所有异常转换为BKError
	 */
	private static Throwable preTransException(Throwable e) {
		if (e == null) {
			return null;
		}
		
		// The result is always a BKError, whatever the input class; its code is -1 when the chain
		// holds no BKError.
		String errDes = getErrHeadMessage(e);
		String stackTrace = getExceptionStackTrace(e);
		int errorCode = getErrorCode(e);
		BKError bkError = new BKError(errorCode, stackTrace, errDes, true);
		bkError.setBridgeError(true);
		
		return bkError;
	}

	private static String getExceptionStackTrace(Throwable e) {
		if (e == null) {
			return null;
		}
		
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(os);
			e.printStackTrace(writer);
			// The PrintWriter buffers, so it is flushed before the bytes are read. Decoding uses
			// the platform default charset, and any failure yields an empty string.
			writer.flush();
			String stackTrace = new String(os.toByteArray());
			writer.close();
			return stackTrace;
		} catch (Throwable e1) {
			return "";
		}
		finally {
			CloseUtil.close(writer);
			CloseUtil.close(os);
		}
	}

	/**
	 * 将异常对象序列化成字节
	 */
	private static byte[] transExption2Bytes(Throwable e) {
		if (e == null) {
			return null;
		}

		// What gets written is the converted BKError, not the original throwable.
		e = preTransException(e);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;

		try {
			oos = new ObjectOutputStream(os);
			oos.writeObject(e);

			return os.toByteArray();
		} catch (Throwable e1) {
			throw BKException.dealEx(e1);
		} finally {
			CloseUtil.close(oos);
			CloseUtil.close(os);
		}
	}

	/**
	 * 将字节转化成异常对象
	 */
	private static Throwable transBytes2Exception(byte[] b) {
		if (b == null) {
			return null;
		}

		Throwable e = null;
		ByteArrayInputStream is = new ByteArrayInputStream(b);
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(is);
			e = (Throwable) ois.readObject();
		} catch (Throwable e1) {
			throw BKException.dealEx(e1);
		} finally {
			CloseUtil.close(ois);
			CloseUtil.close(is);
		}
			
		return e;
	}

	public static byte[] exception2Bytes(Throwable ex) {
		return transExption2Bytes(ex);
	}

	/**
	 * Besides InvocationTargetException, one JDBC driver exception is matched by class name, so no
	 * compile-time reference to that class is needed.
	 */
	public static boolean isNotSerializableException(Throwable ex) {
		return (ex instanceof InvocationTargetException)
				|| ex.getClass().getName().equals("com.microsoft.sqlserver.jdbc.SQLServerException");
	}

	public static boolean isBKThrowable(Throwable ex) {
		return (ex instanceof BKError) || (ex instanceof BKException);
	}

	public static Throwable bytes2Exception(byte[] ex) {
		return transBytes2Exception(ex);
	}

	/**
	 * Checks only the throwable itself or a BKException's root cause; anything else gives the
	 * fixed fallback 12345.
	 */
	public static int getErrNum(Throwable ex) {
		if (ex instanceof BKError) {
			return ((BKError) ex).getErrCode();
		} else if (ex instanceof BKException) {
			Throwable t = ((BKException) ex).getRootCause();
			if (t instanceof BKError) {
				return ((BKError) t).getErrCode();
			}
		}
		return 12345;
	}

	public static int getErrorCode(Throwable ex) {
		BKError bkError = getRootBKError(ex);
		if (bkError != null) {
			return bkError.getErrCode();
		}

		return -1;
	}

	/**
	 * Keeps the last BKError met, which is the deepest. For example, RuntimeException caused by
	 * BKError(7), caused by BKError(9), caused by IOException, gives BKError(9).
	 */
	private static BKError getRootBKError(Throwable ex) {
		BKError result = null;
		if (ex instanceof BKError) {
			result = (BKError) ex;
		}
		while (ex.getCause() != null) {
			ex = ex.getCause();
			if (ex instanceof BKError) {
				result = (BKError) ex;
			}
		}
		return result;
	}

	/**
	 * Only the direct cause is checked for a bridge error, such as one built by preTransException;
	 * if found, its getErrSource value replaces the normal detail.
	 */
	public static String getErrDtlMessage(Throwable ex) {
		Throwable childEx = ex.getCause();
		boolean handled = false;
		String message = null;
		if (childEx != null && childEx instanceof BKError) {
			BKError bridgeError = (BKError) childEx;
			if (bridgeError.isBridgeError()) {
				message = bridgeError.getErrSource();
				handled = true;
			}
		}
		if (!handled) {
			message = getNormalErrDtlMessage(ex);
		}
		return message;
	}
	
	/**
	 * Joins every BK throwable's message with newlines, then appends the innermost throwable's
	 * trace, since ex has moved there. For example, BKException(a) caused by BKError(b) caused by
	 * SQLException gives a, b, then the SQLException trace.
	 */
	private static String getNormalErrDtlMessage(Throwable ex) {
		String result = isBKThrowable(ex) ? ex.getMessage() : "";
		
		while (ex.getCause() != null) {
			ex = ex.getCause();
			if (isBKThrowable(ex)) {
				if (result.length() > 0) {
					result += "\n";
				}
				result += ex.getMessage();
			}
		}
		
		result += ("\n" + getExceptionAllMessage(ex));
		
		return result;
	}
	
	public static String getErrHeadMessage(Throwable ex) {
		BKError bkError = getRootBKError(ex);
		if (bkError != null) {
			return bkError.getErrDes();
		}

		return ex.getMessage();
	}
	
	/**
	 * Returns the innermost cause, or that cause's target exception if it is an
	 * InvocationTargetException.
	 */
	public static Throwable getBKErrThrowable(Throwable ex) {
		while (ex.getCause() != null) {
			ex = ex.getCause();
		}
		if (ex instanceof InvocationTargetException) {
			ex = ((InvocationTargetException) ex).getTargetException();
		}
		
		return ex;
	}
	
	public static String getBKErrHeadMessage(Throwable ex) {
		Throwable err = getBKErrThrowable(ex);
		if (err != null) {
			return err.getMessage();
		}
		
		return ex.getMessage();
	}

}
