package com.vellelia.myerp.common.io;

import javax.naming.Context;

/**
 * Quiet closing for finally blocks: a null argument is ignored and a failure while closing is
 * printed, not thrown.
 */
public class CloseUtil {

	private CloseUtil() {
	}

	public static void close(AutoCloseable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void close(Context context) {
		if (context == null) {
			return;
		}
		try {
			context.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
