package com.vellelia.myerp.common;

import com.vellelia.myerp.exception.BKException;

import java.io.Reader;
import java.sql.Clob;

import javax.sql.rowset.serial.SerialClob;

/**
 * Text to and from java.sql.Clob; null stays null.
 */
public class ClobUtil {
	public static String clob2String(Clob clob) {
		if (clob == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			Reader reader = clob.getCharacterStream();
			try {
				char[] buf = new char[4096];
				int n;
				while ((n = reader.read(buf)) != -1) {
					sb.append(buf, 0, n);
				}
			} finally {
				reader.close();
			}
			return sb.toString();
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	public static Clob string2Clob(String s) {
		if (s == null) {
			return null;
		}
		try {
			return new SerialClob(s.toCharArray());
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}
}
