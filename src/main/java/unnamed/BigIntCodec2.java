/*
 * Converts between numbers and text. It parses base-34 and base-58 digit strings into an int or
 * BigInteger, writes ints as base-34 digits through digitTable, and packs text into a positive
 * BigInteger through its UTF-8 bytes and back. encodeSerialGroups runs each of four hex groups of
 * a serial through toBase34Digits and then padToFiveChars. digitTable is built by decodeText while
 * the class initializes, so a failure there fails class loading.
 */
package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import lombok.SneakyThrows;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

/**
 * 34/58进制编码以及大整数与文本之间相互转换的工具类。<br>
 */
public final class BigIntCodec2 {

	/**
	 * 34进制的数字字符表
	 */
	private static final String[] digitTable = decodeText(
			"10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802").split(" ");
	
	static {
		// 解码结果不被保存
		decodeText(
			"427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578").split(" ");
	}
	
	private static int base34 = 34;
	
	private static BigInteger base34Big = new BigInteger(String.valueOf(base34));
	
	public static int base58 = 58;
	
	private static BigInteger base58Big = new BigInteger(String.valueOf(base58));

	/**
	 * 隐藏构造函数
	 */
	BigIntCodec2() {
		return;
	}
	
	/**
	 * 把指定的int数字转换成34进制的字符
	 * @param intValue - int数字
	 * @return 34进制字符串
	 */
	private static String toBase34Digits(final int intValue) {
		// Builds digits from least significant up, putting each one in front, and indexes
		// digitTable with 0..33, so the table needs at least 34 entries. Example 35: pos 1 and
		// value 1, then pos 1 and value 0, giving digitTable[1]+digitTable[1]. Zero or a negative
		// input skips the loop and returns "".
		String resultStr = "";
		for(int value =intValue; value > 0; ){
			int pos = value % base34;
			value = (value - pos) / base34;
			resultStr = digitTable[pos] + resultStr;
		}
		return resultStr;
	}
	
	/**
	 * 把指定的34进制的字符解析成int数字
	 * @param baseChars - base34进制的字符表达式
	 * @return int数字
	 */
	public static int parseBase34Int(final String baseChars){
		final int charLen = baseChars.length();
		int  value = 0;
		int bValue = 0;
		// A character outside these ranges assigns nothing, so bValue keeps the previous digit's
		// value, or 0 at the first character.
		for(int offSet = 0; offSet < charLen; offSet++){
			char ch = baseChars.charAt(offSet);
			if(ch >= '0' && ch <= '9'){
				bValue = ch - '0';
			}
			else {
				if(ch >= 'A' && ch <= 'H'){
					bValue = ch - 'A' + 10;
				}
				else {
					if(ch >= 'J' && ch <= 'N'){
						bValue = ch - 'J' + 18;
					}
					else {
						if(ch >= 'P' && ch <= 'Z'){
							bValue = ch - 'P' + 23;
						}
					}
				}
			}
			value = 34 * value + bValue;
		}
		return value;
	}
	
	/**
	 * 把指定的34进制的字符解析成大整数
	 * @param baseChars - base34进制的字符表达式
	 * @return 大整数
	 */
	public static BigInteger parseBase34BigInt(final String baseChars){
		// Same alphabet and mapping as parseBase34Int, but the sum is kept in a BigInteger, so
		// long inputs do not overflow.
		final int charLen = baseChars.length();
		BigInteger value = BigInteger.ZERO;
		int bValue = 0;
		for(int offSet = 0; offSet < charLen; offSet++){
			char ch = baseChars.charAt(offSet);
			if(ch >= '0' && ch <= '9'){
				bValue = ch - '0';
			}
			else {
				if(ch >= 'A' && ch <= 'H'){
					bValue = ch - 'A' + 10;
				}
				else {
					if(ch >= 'J' && ch <= 'N'){
						bValue = ch - 'J' + 18;
					}
					else {
						if(ch >= 'P' && ch <= 'Z'){
							bValue = ch - 'P' + 23;
						}
					}
				}
			}
			value = value.multiply(base34Big).add(BigInteger.valueOf(bValue));
		}
		return value;
	}
	
	/**
	 * 把指定的58进制的字符解析成大整数
	 * @param baseChars - base58进制的字符表达式
	 * @return 大整数
	 */
	public static BigInteger parseBase58BigInt(final String baseChars){
		// Adds lowercase a-k (34..44), m-n (45, 46) and p-z (47..57) to the base-34 alphabet,
		// without l and o, for 58 digits. Example "1a": 1, then 1*58+34 = 92.
		final int charLen = baseChars.length();
		BigInteger value = BigInteger.ZERO;
		int bValue = 0;
		for(int offSet = 0; offSet < charLen; offSet++){
			char ch = baseChars.charAt(offSet);
			if(ch >= '0' && ch <= '9'){
				bValue = ch - '0';
			}
			else {
				if(ch >= 'A' && ch <= 'H'){
					bValue = ch - 'A' + 10;
				}
				else {
					if(ch >= 'J' && ch <= 'N'){
						bValue = ch - 'J' + 18;
					}
					else {
						if(ch >= 'P' && ch <= 'Z'){
							bValue = ch - 'P' + 23;
						}
						else{
							if(ch >= 'a' && ch <= 'k'){
								bValue = ch - 'a' + 34;
							}
							else {
								if(ch >= 'm' && ch <= 'n'){
									bValue = ch - 'm' + 45;
								}
								else{
									if(ch >= 'p' && ch <= 'z'){
										bValue = ch - 'p' + 47;
									}
								}
							}
						}
					}
				}
			}
			value = value.multiply(base58Big).add(BigInteger.valueOf(bValue));
		}
		return value;
	}
	
	/**
	 * 调整字符串为5位对齐，超出截取末5位，不足前补0
	 * @param value - 字符串值
	 * @param calcLen - 未使用
	 * @return - 字符串值
	 */
	private static String padToFiveChars(String value, final int calcLen){
		// Always returns exactly five characters: "ABCDEFG" keeps its tail "CDEFG", and "12"
		// becomes "00012".
		final int length = value.length();
		if(length > 5){
			value = value.substring(length - 5);
		}
		else {
			if(length < 5){
				value = StringUtil.repeat("0", 5 - length) + value;
			}
		}
		return value;
	}

	/**
	 * 序列号编码，把序列号中4组6位16进制数字分别转为5位34进制字符串后拼接。<br>
	 * 
	 * @param serialText
	 *            -序列号
	 * @return -
	 */
	public static String encodeSerialGroups(final String serialText){
		/*
		 * (1)、第1组16进制数转base34，字符不够补0，超出截取
		 */
		String serialStr = null;
		// serialText needs at least 27 characters. The groups are six hex digits at offsets 0, 7,
		// 14 and 21, and the characters at 6, 13 and 20 are skipped. A group is at most 0xFFFFFF =
		// 16777215, which fits in an int. Each piece is padded to five characters, so the result
		// is 20 characters. A group of 000000 gives "" and becomes "00000".
		serialStr = serialText.substring(0, 6);
		String resultStr = toBase34Digits(Integer.parseInt(serialStr, 16));
		resultStr = padToFiveChars(resultStr, 5);
		/*
		 * (2)、第2组16进制数转base34，字符不够补0，超出截取
		 */
		serialStr = serialText.substring(7, 13);
		resultStr = resultStr + padToFiveChars(toBase34Digits(Integer.parseInt(serialStr, 16)), 5);
		/*
		 * (3)、第3组16进制数转base34，字符不够补0，超出截取
		 */
		serialStr = serialText.substring(14, 20);
		resultStr = resultStr + padToFiveChars(toBase34Digits(Integer.parseInt(serialStr, 16)), 5);
		/*
		 * (4)、第4组16进制数转base34，字符不够补0，超出截取
		 */
		serialStr = serialText.substring(21, 27);
		resultStr = resultStr + padToFiveChars(toBase34Digits(Integer.parseInt(serialStr, 16)), 5);
		return resultStr;
	}

	/**
	 * 把16进制字符串转换成大整数。
	 * 
	 * @param secureCodes
	 *            -16进制字符串
	 * @return - 大整数对象
	 */
	public static BigInteger hexToBigInt(final String secureCodes) {
		BigInteger bi = new BigInteger(secureCodes, 16);
		return bi;
	}

	/**
	 * 返回字符串的HASH值
	 * 
	 * @param secureCodes
	 *            -HASH用的种子
	 * @return - 字符串的HASH值
	 */
	public static String toSecureHexString(final String secureCodes) {
		try {
			// The checked exceptions from the helper are rethrown through BKException.dealEx, so
			// callers need no throws clause.
			return ByteUtil.security2HexString(secureCodes);
		} catch (NoSuchAlgorithmException e) {
			throw BKException.dealEx(e);
		} catch (UnsupportedEncodingException e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * 把十进制大整数字符串解码为文本
	 * 
	 * @param encodedString
	 *            -需要解码的字符串
	 * @return -
	 */
	public static String decodeText(final String encodedString) {
		// The decimal parse sits outside the try, so a malformed number escapes as
		// NumberFormatException rather than through dealEx.
		BigInteger encoededInt = new BigInteger(encodedString);
		try {
			return BigIntCodec2.bigIntToText(encoededInt);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * string的字节数组转BigInteger
	 * 
	 * @param textString
	 *            -输入的字符串
	 * @return -
	 * @throws UnsupportedEncodingException
	 */
	public static BigInteger toBigIntUtf8(final String textString) throws UnsupportedEncodingException {
		// The "0" prefix makes the first byte 0x30, which is nonzero and below 0x80, so the value
		// is positive and no leading bytes are lost. Example "A": bytes 0x30 0x41 = 12353.
		return new BigInteger(("0"+textString).getBytes("UTF-8"));
	}

	/**
	 * BigInteger转string。
	 * 
	 * @param bigInt
	 *            -输入的大型整数信息对象
	 * @return String
	 */
	@SneakyThrows
	public static String bigIntToText(final BigInteger bigInt) {
		// For values built by toBigIntUtf8, toByteArray adds no sign byte because the top byte is
		// 0x30, so substring(1) removes exactly that prefix.
		String resultText = new String((bigInt).toByteArray(), "UTF-8");
		return resultText.substring(1);
	}
}
