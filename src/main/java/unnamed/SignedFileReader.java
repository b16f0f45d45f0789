/*
 * Reads a file and returns its bytes only if a number derived from them equals what
 * ModPowHelper5.modPow gives for the decimal number in the file's .security companion. A missing
 * companion, an unparsable companion or a mismatch throws, and every failure reaches the caller
 * unchecked.
 */
package unnamed;

import com.vellelia.myerp.common.ByteUtil;

import java.io.File;
import java.math.BigInteger;

import org.apache.commons.io.FileUtils;

// 读取文件内容，并用同目录下的 .security 文件校验其未被篡改
public final class SignedFileReader {

	// 读取并校验指定文件，返回文件内容
	public static byte[] readVerifiedFile(final File obj) {
		try {
			// 把文件的内容通过读流的方式存放到byte[]类型的数组里
			final byte[] fileToByteArray = FileUtils.readFileToByteArray(obj);
			// 把文件内容转换成对应的16进制字符串数据
			final String byte2HexStr = ByteUtil.security2HexString(fileToByteArray);
			// 把16进制字符串转换成BigInteger类型，用于与签名文件的内容对比
			final BigInteger hex2BigInteger;
			// BigIntCodec.parseHex turns the hex text of the content into the number compared
			// below.
			hex2BigInteger = BigIntCodec.parseHex(byte2HexStr);
			File file;
			// Throws only when the .security path does not exist.
			if (!(file = new File(obj.getAbsolutePath() + ".security")).exists() && !file.isFile()) {
				throw ExceptionUtil.create("文件" + obj.getAbsolutePath() + "可能有修改，请和示例科技公司联系。");
			}
			final String fileToString;
			// 签名文件的内容应为整数，无法转换时说明签名文件被修改
			fileToString = FileUtils.readFileToString(file);
			BigInteger hex2BigInteger2;
			try {
				// BigInteger(String) accepts decimal digits only, so a trailing newline or space
				// in the companion file also lands in this catch.
				hex2BigInteger2 = new BigInteger(fileToString);
			} catch (Throwable t) {
				throw ExceptionUtil.create("文件" + file.getAbsolutePath() + "内容可能有修改，请和示例科技公司联系。");
			}
			// 签名换算后的值与文件内容的值不一致，说明文件被修改
			if (!hex2BigInteger.equals(ModPowHelper5.modPow(hex2BigInteger2))) {
				throw ExceptionUtil.create("文件" + obj.getAbsolutePath() + "内容可能有修改，请和示例科技公司联系。");
			}
			return fileToByteArray;
		} catch (Throwable t) {
			// Exceptions built by ExceptionUtil.create above pass through here unchanged as well.
			throw sneakyThrow(t);
		}
	}

	// 不声明地抛出受检异常
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

}
