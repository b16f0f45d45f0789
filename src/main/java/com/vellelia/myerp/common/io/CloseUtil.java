package com.vellelia.myerp.common.io;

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
}
