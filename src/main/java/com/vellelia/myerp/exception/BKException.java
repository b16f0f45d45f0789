package com.vellelia.myerp.exception;

import java.lang.reflect.InvocationTargetException;

/**
 * Unchecked application exception, and the helpers that turn any Throwable into something a
 * method can throw without declaring it.
 */
public class BKException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BKException(String message) {
		super(message);
	}

	public BKException(String message, Throwable cause) {
		super(message, cause);
	}

	public BKException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	/**
	 * The innermost cause, following getCause and the target of an InvocationTargetException.
	 */
	public static Throwable getRootCause(Throwable e) {
		Throwable t = e;
		while (t != null) {
			Throwable next = t instanceof InvocationTargetException ? ((InvocationTargetException) t).getTargetException()
					: t.getCause();
			if (next == null || next == t)
				break;
			t = next;
		}
		return t;
	}

	/**
	 * The innermost cause of this exception.
	 */
	public Throwable getRootCause() {
		return getRootCause(this);
	}

	/**
	 * e itself when it is a BKException; the target of an InvocationTargetException is handled
	 * in its place, and anything else is wrapped in a BKException with the same message, so
	 * getRootCause still reaches the original error.
	 */
	public static BKException dealEx(Throwable e) {
		return dealBKEx(e);
	}

	/**
	 * Wraps e in a BKException whose message is the given text followed by e's message.
	 */
	public static BKException dealEx(String message, Throwable e) {
		return dealBKEx(message, e);
	}

	/**
	 * e itself when it is a BKException, otherwise e wrapped in one with the same message.
	 */
	public static BKException dealBKEx(Throwable e) {
		if (e instanceof InvocationTargetException && ((InvocationTargetException) e).getTargetException() != null)
			e = ((InvocationTargetException) e).getTargetException();
		if (e instanceof BKException)
			return (BKException) e;
		return new BKException(e);
	}

	public static BKException dealBKEx(String message, Throwable e) {
		String cause = e == null ? null : e.getMessage();
		return new BKException(cause == null ? message : message + "\n" + cause, e);
	}

	/**
	 * For states the code should never reach.
	 */
	public static BKException CodeErr() {
		return new BKException("程序错误");
	}
}
