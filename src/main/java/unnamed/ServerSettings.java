/*
 * Holds server and license settings restored from a byte array written with object-stream
 * primitives. deserialize reads every field in one fixed order. The proxy host and the two object
 * maps are read only when their preceding flags are true, and the user and module limit maps are
 * derived from their text forms. equals compares the stored values field by field.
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

import lombok.SneakyThrows;
import org.apache.commons.lang.ObjectUtils;

public final class ServerSettings {
	String productName;
	private String dbUser;
	private String dbPassword;
	private String dbUrl;
	private Date expireDate;
	private String corpName;
	private String corpCode;
	int minVersion;
	int maxVersion;
	private boolean hasProxyHost;
	private String proxyHost;
	private int connectTimeout;
	private boolean hasObjectMaps;
	private HashMapKeyIgnoreCase fieldMap;
	private HashMapKeyIgnoreCase aliasMap;
	boolean isDebug;
	boolean isTrial;
	boolean isLocked;
	boolean isOnline;
	boolean isEncrypted;
	private String serverAddress;
	int serverPort;
	private int port;
	private int poolSize;
	String licenseKey;
	String licenseOwner = "";
	private int maxUsers = 0;
	private boolean isExpired = false;
	/**
	 * Built from userLimitText by parseLimits; null when that text is blank.
	 */
	HashMap userLimits = null;
	private String userLimitText = "";
	HashMap moduleLimits = null;
	private String moduleLimitText = "";

	ServerSettings() {
	}

	/**
	 * Always returns true. A stream that ends early stops reading, leaving the fields read so far
	 * set and the rest at their defaults. Other IOExceptions propagate undeclared through
	 * SneakyThrows. Reads must follow the writer's order exactly, since one misplaced read shifts
	 * every later value.
	 */
	@SneakyThrows
	public final boolean deserialize(byte[] data) {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		ObjectInputStream in = new ObjectInputStream(byteStream);

		try {
			this.productName = in.readUTF();
			this.dbUser = in.readUTF();
			this.dbPassword = in.readUTF();
			this.dbUrl = in.readUTF();
			this.expireDate = SerializeUtil.readJavaUtilDate(in);
			this.corpName = in.readUTF();
			this.corpCode = in.readUTF();
			this.minVersion = in.readInt();
			this.maxVersion = in.readInt();
			this.hasProxyHost = in.readBoolean();
			// The proxy host is present in the stream only when its flag is true; reading it
			// unconditionally would misalign every later field.
			if (this.hasProxyHost) {
				this.proxyHost = in.readUTF();
			}

			this.connectTimeout = in.readInt();
			this.hasObjectMaps = in.readBoolean();
			if (this.hasObjectMaps) {
				this.fieldMap = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
				this.aliasMap = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
			}

			this.isDebug = in.readBoolean();
			this.isTrial = in.readBoolean();
			this.isLocked = in.readBoolean();
			this.isOnline = in.readBoolean();
			this.serverAddress = in.readUTF();
			this.serverPort = in.readInt();
			this.port = in.readInt();
			// A stored port of 0 falls back to 38888.
			if(this.port == 0){
				this.port = 38888;
			}
			this.poolSize = in.readInt();
			// A pool size of zero or less becomes 2.
			if(this.poolSize <= 0){
				this.poolSize = 2;
			}
			this.licenseKey = in.readUTF();
			this.licenseOwner = in.readUTF();
			this.maxUsers = in.readInt();
			this.isEncrypted = in.readBoolean();
			this.userLimitText = in.readUTF();
			this.userLimits = parseLimits(this.userLimitText);
			this.moduleLimitText = in.readUTF();
			this.moduleLimits = parseLimits(this.moduleLimitText);
			this.isExpired = in.readBoolean();
			// trailing values are read but not kept
			in.readInt();
			in.readBoolean();
		} catch (EOFException e) {
			return true;
		} catch (IOException e) {
			throw e;
		} finally {
			// Closing in finally also covers the early-EOF return and the rethrow.
			in.close();
		}

		return true;
	}

	/**
	 * Parses semicolon-separated "name:number" pairs into a map keyed by upper-cased name, so
	 * "sales:5;hr:2" gives {SALES=5, HR=2}. Blank text gives null, and a repeated name keeps its
	 * last value. An entry without a colon throws ArrayIndexOutOfBoundsException.
	 */
	private static HashMap parseLimits(String text) {
		HashMap limits = null;
		if (!StringUtil.isBlankOrNull(text)) {
			limits = new HashMap();
			String[] entries = text.split(";");
			String[] items = entries;
			int count = entries.length;

			for (int index = 0; index < count; ++index) {
				String entry = items[index];
				String[] parts = entry.split(":");
				limits.put(parts[0].toUpperCase(), VariantConvertor.toInt(parts[1]));
			}
		}

		return limits;
	}

	/**
	 * proxyHost is compared only when hasProxyHost is true, and the object maps only when
	 * hasObjectMaps is true. The limits are compared through their source texts, not the parsed
	 * maps.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (obj != null && obj instanceof ServerSettings) {
			ServerSettings other = (ServerSettings) obj;
			if (this.productName.equals(other.productName) && this.dbUser.equals(other.dbUser) && this.dbPassword.equals(other.dbPassword) && this.dbUrl.equals(other.dbUrl)
					&& this.expireDate.equals(other.expireDate) && this.corpName.equals(other.corpName) && this.corpCode.equals(other.corpCode)
					&& this.minVersion == other.minVersion && this.maxVersion == other.maxVersion && this.hasProxyHost == other.hasProxyHost
					&& (!this.hasProxyHost || this.proxyHost.equals(other.proxyHost)) && this.connectTimeout == other.connectTimeout
					&& this.hasObjectMaps == other.hasObjectMaps
					&& (!this.hasObjectMaps || ObjectUtils.equals(this.fieldMap, other.fieldMap) && ObjectUtils.equals(this.aliasMap, other.aliasMap))
					&& this.isDebug == other.isDebug && this.isTrial == other.isTrial && this.isLocked == other.isLocked && this.isOnline == other.isOnline
					&& this.serverAddress.equals(other.serverAddress) && this.serverPort == other.serverPort && this.port == other.port
					&& this.poolSize == other.poolSize && this.licenseKey.equals(other.licenseKey) && this.licenseOwner.equals(other.licenseOwner)
					&& this.maxUsers == other.maxUsers && this.isEncrypted == other.isEncrypted && this.userLimitText.equals(other.userLimitText)
					&& this.moduleLimitText.equals(other.moduleLimitText) && this.isExpired == other.isExpired) {
				return true;
			}
		}

		return false;
	}
}
