/*
 * Holds a configuration decoded from bytes through ObjectInputStream and compares two such
 * configurations field by field. readFromBytes reads the fields in one fixed order, and the extra
 * info and the two maps are read only when the boolean before them is true. Two texts of
 * semicolon-separated key:value pairs are also parsed into integer maps with uppercase keys.
 */
package unnamed;

import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.ObjectUtils;

/**
 * 序列化配置
 *
 */
public final class SerializedConfig2 {

	String appName;
	
	private String ownerName;
	
	private String serverHost;
	
	private String serverPath;

	private Date updateTime;
	
	private String language;

	private String encoding;
	
	int majorVersion;

	int minorVersion;

	private boolean hasExtraInfo;
	
	private String extraInfo;
	private int buildNumber;

	private boolean hasMaps;
	private HashMapKeyIgnoreCase sourceMap;
	private HashMapKeyIgnoreCase targetMap;
	
	boolean useProxy;

	boolean useSsl;

	boolean enableCache;

	boolean debugMode;

	boolean autoLogin;
	
	private String serviceUrl;

	int timeout;

	private int port;

	private int threadCount;

	String loginName;
	
	String remark = "";
	
	private int retryCount = 0;
	
	private boolean readOnly = false;

	/**
	 * Parsed from sourceParamsText by parseIntMap; stays null when that text is blank.
	 */
	HashMap sourceParams = null;
	
	private String sourceParamsText = "";

	HashMap targetParams = null;
	
	private String targetParamsText = "";

	SerializedConfig2() {
	}
	
	/**
	 * Parses a:1;b:2 into A to 1 and B to 2; blank or null text gives null rather than an empty
	 * map. A repeated key keeps its last value, and a pair without a colon makes keyValue[1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static HashMap parseIntMap(String text) {
		HashMap map = null;
		
		if (!StringUtil.isBlankOrNull(text)) {
			map = new HashMap();
			
			String[] pairs = text.split(";");
			
			for (String pairText : pairs) {
				String[] keyValue = pairText.split(":");
				
				map.put(keyValue[0].toUpperCase(), VariantConvertor.toInt(keyValue[1]));
			}
		}
		
		return map;
	}
	
	/**
	 * 从字节数组中读取配置对象
	 */
	public boolean readFromBytes(byte[] bytes) {
		try {
			ByteArrayInputStream ais = new ByteArrayInputStream(bytes);

			// The constructor reads the stream header, so the bytes must begin with one.
			ObjectInputStream ois = new ObjectInputStream(ais);
			try {
				this.appName = ois.readUTF();	//read utf8
				this.ownerName = ois.readUTF();
				this.serverHost = ois.readUTF();
				this.serverPath = ois.readUTF();
				this.updateTime = SerializeUtil.readJavaUtilDate(ois);
				
				this.language = ois.readUTF();	//read utf8
				this.encoding = ois.readUTF();
				this.majorVersion = ois.readInt();
				this.minorVersion = ois.readInt();
				
				this.hasExtraInfo = ois.readBoolean();
				
				// Without the flag, extraInfo is not read and keeps its earlier value, null on a
				// new object.
				if (hasExtraInfo) {
					this.extraInfo = ois.readUTF();
				}

				this.buildNumber = ois.readInt();
				
				this.hasMaps = ois.readBoolean();
				
				if (hasMaps) {
					this.sourceMap = SerializeUtil.readObjectHashMapIgnoreCaseI(ois);
					this.targetMap = SerializeUtil.readObjectHashMapIgnoreCaseI(ois);
				}

				this.useProxy = ois.readBoolean();
				this.useSsl = ois.readBoolean();
				this.enableCache = ois.readBoolean();
				this.debugMode = ois.readBoolean();
				
				this.serviceUrl = ois.readUTF();	//read utf8

				this.timeout = ois.readInt();

				this.port = ois.readInt();
				
				// A stored port of 0 falls back to 38888, and a thread count of 0 or less falls
				// back to 2 below.
				if (port == 0) {
					port = 38888;
				}
				
				this.threadCount = ois.readInt();
				
				if (this.threadCount <= 0) {
					this.threadCount = 2;
				}

				this.loginName = ois.readUTF();
				this.remark = ois.readUTF();	//read utf8
				this.retryCount = ois.readInt();
				
				this.autoLogin = ois.readBoolean();
				this.sourceParamsText = ois.readUTF();
				this.sourceParams = parseIntMap(sourceParamsText);
				this.targetParamsText = ois.readUTF();
				this.targetParams = parseIntMap(targetParamsText);
				
				this.readOnly = ois.readBoolean();
				// Reads and discards a final int and boolean.
				ois.readInt();
				ois.readBoolean();
			} catch (EOFException e) {
			} finally {
				// A stream that ends early raises EOFException, which is swallowed: the unread
				// fields keep their earlier values and true is still returned. The stream is
				// closed in every case.
				ois.close();
			}

			return true;
		} catch (IOException e) {
			// Any other IOException, such as a bad header, leaves unchanged through rethrow, so
			// the method never returns false.
			throw rethrow(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (null != obj && obj instanceof SerializedConfig2) {
			SerializedConfig2 other = (SerializedConfig2)obj;
			
			// extraInfo and the maps count only when their flag is set; the parsed parameter maps
			// are compared through their source texts.
			boolean result = this.appName.equals(other.appName) 
				&& this.ownerName.equals(other.ownerName)
				&& this.serverHost.equals(other.serverHost)
				&& this.serverPath.equals(other.serverPath)
				&& this.updateTime.equals(other.updateTime)
				&& this.language.equals(other.language)
				&& this.encoding.equals(other.encoding)
				&& this.majorVersion == other.majorVersion
				&& this.minorVersion == other.minorVersion
				&& this.hasExtraInfo == other.hasExtraInfo
				&& (!this.hasExtraInfo || this.extraInfo.equals(other.extraInfo))
				&& this.buildNumber == other.buildNumber
				&& this.hasMaps == other.hasMaps
				&& (!this.hasMaps || ObjectUtils.equals(this.sourceMap, other.sourceMap) && ObjectUtils.equals(this.targetMap, other.targetMap))
				&& this.useProxy == other.useProxy
				&& this.useSsl == other.useSsl
				&& this.enableCache == other.enableCache
				&& this.debugMode == other.debugMode
				&& this.serviceUrl.equals(other.serviceUrl)
				&& this.timeout == other.timeout
				&& this.port == other.port
				&& this.threadCount == other.threadCount
				&& this.loginName.equals(other.loginName)
				&& this.remark.equals(other.remark)
				&& this.retryCount == other.retryCount
				&& this.autoLogin == other.autoLogin
				&& this.sourceParamsText.equals(other.sourceParamsText)
				&& this.targetParamsText.equals(other.targetParamsText)
				&& this.readOnly == other.readOnly;

			return result;
		} else {
			return false;
		}
	}

	// 不经包装地抛出受检异常
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Throws the original exception unchanged, since the cast to T is erased.
		throw (T) thrown;
	}
	
}
