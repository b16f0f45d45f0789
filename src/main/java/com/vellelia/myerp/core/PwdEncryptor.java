/*
 * Turns a plain password into a hex string, choosing the scheme from the environment's password
 * type. Type 3 hands the password to ByteUtil.security2HexString. Type 1 and all other types
 * chain-XOR the password with a fixed key over a 24-byte block. The two chained variants differ
 * only in how characters become bytes: one uses the platform default encoding, the other two slots
 * per character from toBytes.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.EncodingUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKException;

import java.nio.ByteBuffer;

public class PwdEncryptor {
	/**
     * 加密
     * @param key 明文密码
     * @param env 环境, 决定加密方式
     * @return 加密后的十六进制字串
     */
	public static String encryptPWD(String key, Env env) throws Throwable {
		// 加密用的密钥
		String psw = "PWD_KEY_PLACEHOLDER";
		String rtnValue=null;
		int nType = env.getPWDType();
		if(nType == 1){
			// Type 1 uses the platform default encoding; any type other than 1 or 3 falls to
			// genSecurityStr.
			rtnValue = genVBSecurityStr(key, psw);
		}else if(nType == 3){
			rtnValue = ByteUtil.security2HexString(key, true);
		}else{
			rtnValue= genSecurityStr(key, psw);
		}
		return rtnValue;
	}
	/**
	 * 按默认编码取字节, 与密钥逐字节链式异或
	 */
	private static String genVBSecurityStr(String str, String psw) {
		int aryR = 12;
		byte[] bInput = str.getBytes();
		int aryL;
		ByteBuffer buffer;
		if (aryR > 0) {
			// The block is 24 bytes, and only up to the first 12 input bytes are copied while the
			// rest stay zero, so the result is always 48 hex digits.
			aryL = aryR << 1;
			buffer = ByteBuffer.allocate(aryL);
			buffer.put(bInput, 0, Math.min(bInput.length, aryR));
		} else {
			aryL = str.getBytes().length;
			buffer = ByteBuffer.allocate(aryL);
			buffer.put(bInput, 0, aryL);
		}

		byte[] bPsw = EncodingUtil.stringToVBByte(psw);
		int pswL = bPsw.length;
		if (pswL == 0) {
			bPsw = new byte[1];
			bPsw[0] = 0x00;
			pswL = 1;
		}

		byte bPush = 0;
		int j = 0;
		for (int i = 0; i < aryL; i++) {
			// Each output byte mixes the previous output byte, the input byte and the next key
			// byte, cycling through the key; the first step uses zero as the previous byte.
			buffer.put(i, (byte) (bPush ^ buffer.get(i) ^ bPsw[j]));
			bPush = buffer.get(i);
			j = (j + 1) % pswL;
		}
		String sResult = toHexString(buffer.array(), "", 1);
		return sResult;
	}
	/**
	 * 按双字节取字节, 与密钥逐字节链式异或
	 */
	private static String genSecurityStr(String str, String psw) {
		int aryR = 12;
		byte[] bInput = toBytes(str);
		byte[] bResult = bInput;
		int aryL;
		if (aryR > 0) {
			// 24 bytes hold 12 two-byte characters; longer input is cut and shorter input is
			// zero-padded.
			aryL = aryR << 1;
			bResult = new byte[aryL];
			for (int i = 0; i < bResult.length; i++) {
				if (bInput != null && bInput.length > i)
					bResult[i] = bInput[i];
				else
					bResult[i] = 0x00;
			}
		} else {
			aryL = bResult.length;
		}

		byte[] bPsw = toBytes(psw);
		int pswL = bPsw.length;
		if (pswL == 0) {
			bPsw = new byte[1];
			bPsw[0] = 0x00;
			pswL = 1;
		}

		int j = 0;
		byte bPush = 0;
		for (int i = 0; i < aryL; i++) {
			bResult[i] = (byte) (bPush ^ bResult[i] ^ bPsw[j]);
			bPush = bResult[i];
			j = (j + 1) % pswL;
		}
		String sResult = toHexString(bResult,"", 1);
		return sResult;
	}
	/**
	 * String-->Bytes
	 */
	private static byte[] toBytes(String sInput) {
		try {
			byte[] bResult = null;
			// Each character takes two bytes, so "ab" gives 4 bytes; empty input returns null.
			int aryL = sInput.length();
			if (aryL > 0) {
				bResult = new byte[aryL * 2];
				for (int i = 0; i < bResult.length; i++) {
					bResult[i] = 0x00;
				}
				for (int i = 0; i < aryL; i++) {
					String ch = null;
					ch = sInput.substring(i, i + 1);
					// Encoding with the platform file-name encoding and decoding as ISO-8859-1
					// maps each encoded byte to one char, so ch.length() equals the byte count.
					ch = new String(ch.getBytes(System.getProperty("sun.jnu.encoding")),"ISO-8859-1");
					if (ch.length() == 1) {
						bResult[i * 2] = (byte) ch.charAt(0);
					} else if (ch.length() == 2) {
						// A two-byte encoding is stored with its bytes swapped, and encodings
						// longer than two bytes leave both slots zero.
						bResult[i * 2] = (byte) ch.charAt(1);
						bResult[(i * 2) + 1] = (byte) ch.charAt(0);
					}
				}
			}
			return bResult;
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}
	/**
	 * 将程序二进制数组转变成人读型数字
	 * 
	 */
	private static String toHexString(byte[] ppw, String cleft, int bSwap) {
		int iValue = 0;
		String sResult = "";
		if (ppw.length > 0) {
			for (int i = 0; i < ppw.length; i++) {
				// Bytes are signed, so -1 becomes "ffffffff"; prefixing "00" and keeping the last
				// two digits gives "FF", and 10 gives "0A".
				iValue = (new Double(ppw[i])).intValue();
				String sHL = ("00" + Integer.toHexString(iValue)).toUpperCase();
				sResult = sResult + sHL.substring(sHL.length() - 2);
				// cleft goes after every byte, including the last; with "" the digits run
				// together.
				sResult = sResult + cleft;
			}
		}
		return sResult;
	}
}
