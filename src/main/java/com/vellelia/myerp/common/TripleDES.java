/*
 * Encrypts and decrypts strings with a DES key built from a key string, handing out one cached
 * instance per key string. Encryption turns text into UTF-8 bytes, runs DES/ECB/PKCS5Padding and
 * Base64-encodes the result, and decryption runs the same steps backwards. Plain Base64 helpers
 * are also offered. The key is shared instance state: setKey and the two-argument methods replace
 * it, which also affects every later caller of the same cached instance.
 */
package com.vellelia.myerp.common;

import com.vellelia.myerp.exception.BKException;

import java.security.Key;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * DES加密
 */
public final class TripleDES {
	/**
	 * Cache of instances keyed by key string; entries are only ever added.
	 */
	private static final HashMap<String,TripleDES> maps = new HashMap<String,TripleDES>();
	private Key key;

	// 按给定字符串设置密钥
	private TripleDES(String strKey) {
		this.setKey(strKey);
	}
	
	
	/**
	 * Builds the key with a DES KeyGenerator driven by a SHA1PRNG random seeded with the string's
	 * bytes in the platform default charset; a null string or missing algorithm is rethrown
	 * wrapped in RuntimeException.
	 */
	public void setKey(String strKey) {
		try {
			// 以字符串为种子生成DES密钥
			KeyGenerator generator = KeyGenerator.getInstance("DES");  
	         SecureRandom random = SecureRandom.getInstance("SHA1PRNG");  
	         random.setSeed(strKey.getBytes());  
	         generator.init(random);  
	         key = generator.generateKey();
			generator = null;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * Replaces this instance's key with the given one before encrypting, so the new key stays in
	 * effect for later calls.
	 */
	public String getEncString(String strMing,String key) {
		this.setKey(key);
		String result = this.getEncString(strMing);
		return result;
	}
	public String getDesString(String strMi,String key) {
		this.setKey(key);
		String result = this.getDesString(strMi);
		return result;
	}
	/**
	 * @方法名称:getBASE64Encoder
	 * @功能描述:对字符串进行BASE64编码
	 * @return String
	 */
	public synchronized String getBASE64Encoder(String strMing) {
		// Only Base64 of the UTF-8 bytes, with no encryption; getBASE64Decoder reverses it.
		byte[] byteMing = null;
		String strMi = "";
		BASE64Encoder base64en = new BASE64Encoder();
		try {
			byteMing = strMing.getBytes("UTF8");
			strMi = base64en.encode(byteMing);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}finally{
			base64en = null;
			byteMing = null;
		}

		return strMi;
	}

	/**
	 * @方法名称:getBASE64Decoder
	 * @功能描述:对字符串进行BASE64解码
	 * @return String
	 */
	public synchronized String getBASE64Decoder(String strMi) {
		// Blank input, as judged by StringUtil.isBlankOrStrNull, decodes to an empty string.
		if(StringUtil.isBlankOrStrNull(strMi)) return "";
		BASE64Decoder base64De = new BASE64Decoder();
		byte[] byteMing = null;
		String strMing = "";
		try {
			byteMing = base64De.decodeBuffer(strMi);
			if (byteMing != null) {
				strMing = new String(byteMing, "UTF8");
				return strMing;
			} else {
				return "";
			}
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			base64De = null;
			byteMing = null;
		}

	}

	// 加密，参数为明文
	public synchronized String getEncString(String strMing) {
		byte[] byteMi = null;
		byte[] byteMing = null;
		String strMi = "";
		BASE64Encoder base64en = new BASE64Encoder();
		try {
			// Any 5-byte input pads to one 8-byte DES block, which Base64 turns into a
			// 12-character string.
			byteMing = strMing.getBytes("UTF8");
			byteMi = this.getEncCode(byteMing);
			strMi = base64en.encode(byteMi);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		} finally {
			base64en = null;
			byteMing = null;
			byteMi = null;
		}

		return strMi;
	}

	// 解密，参数为密文
	public synchronized String getDesString(String strMi) {
		if(StringUtil.isBlankOrStrNull(strMi)) return "";
		BASE64Decoder base64De = new BASE64Decoder();
		byte[] byteMing = null;
		byte[] byteMi = null;
		String strMing = "";
		try {
			// Reverses getEncString: Base64 decode, decrypt, then read the bytes as UTF-8; errors
			// go through BKException.dealBKEx instead of RuntimeException.
			byteMi = base64De.decodeBuffer(strMi);
			byteMing = this.getDesCode(byteMi);
			if (byteMing != null) {
				strMing = new String(byteMing, "UTF8");
				return strMing;
			} else {
				return "";
			}
		} catch (Throwable e) {
			throw BKException.dealBKEx(e);
		} finally {
			base64De = null;
			byteMing = null;
			byteMi = null;
		}

	}

	// 加密字节数组
	protected byte[] getEncCode(byte[] byteS) {
		byte[] byteFina = null;
		Cipher cipher;
		try {
			// A new Cipher is built on each call and initialized with the current key.
			cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byteFina = cipher.doFinal(byteS);
		} catch (Throwable e) {
			throw BKException.dealBKEx(e);
		} finally {
			cipher = null;
		}

		return byteFina;
	}

	// 解密字节数组
	protected byte[] getDesCode(byte[] byteD) {
		byte[] byteFina = null;
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byteFina = cipher.doFinal(byteD);
		} catch (Throwable e) {
			// If the explicit transformation fails, decryption is retried with the provider's
			// default transformation for "DES". An empty result there is reported with the first
			// error, and a failing retry with its own error.
			try {
				cipher = Cipher.getInstance("DES");
				cipher.init(Cipher.DECRYPT_MODE, key);
				byteFina = cipher.doFinal(byteD);
				if(byteFina == null || byteFina.length==0){
					throw BKException.dealBKEx(e);
				}
			} catch (Throwable ex) {
				throw BKException.dealBKEx(ex);
			}
		} finally {
			cipher = null;
		}
		return byteFina;
	}
	/**
	 * A null key falls back to the built-in default key string; the first request for a key string
	 * creates and caches its instance, and later requests return that same object.
	 */
	public static synchronized TripleDES getInstance(String key){
		if(key ==null){
			key = "vendor.example";
		}
		if(!TripleDES.maps.containsKey(key)){
			synchronized(TripleDES.maps){
				if(!TripleDES.maps.containsKey(key)){
					TripleDES.maps.put(key, new TripleDES(key));
				}
			}
		}
		return TripleDES.maps.get(key);
	}
	public static TripleDES getInstance(){
		return TripleDES.getInstance(null);
	}
	/**
	 * Runs test2, a round trip through the default-key instance that prints the ciphertext, the
	 * decrypted text and the plain Base64 encoding and decoding of a sample path.
	 */
	public static void main(String[] args) {
        TripleDES.test2();
	}
	static void test1(){
        String m = "D:\\dddd\\ddf.gif";
        // test1 does the same round trip with a directly built instance and its own key string.
        TripleDES des = new TripleDES("vendor.example|map_web|webdownload");
        String s = des.getEncString(m);
        System.out.println(s);
        s = des.getDesString(s);
        System.out.println(s);
        s = des.getBASE64Encoder(m);
        System.out.println(s);
        s = des.getBASE64Decoder(s);
        System.out.println(s);
	}
    static void test2(){
        String m = "D:\\dddd\\asdfsafd\\asdfasf\\sadfasdfas\\sadfsdaf\\ddf.gif";
        TripleDES des = TripleDES.getInstance();
        String s = des.getEncString(m);
        System.out.println(s);
        s = des.getDesString(s);
        System.out.println(s);
        s = des.getBASE64Encoder(m);
        System.out.println(s);
        s = des.getBASE64Decoder(s);
        System.out.println(s);
	}

}
