/*
 * Holds connection and client settings decoded from a byte array written with object-stream
 * primitives. readFrom reads fields in a fixed order and skips the proxy host and lookup tables
 * when their preceding flags are false. It also applies defaults for port and pool size and parses
 * two semicolon-separated text fields into maps. equals then compares the decoded values field by
 * field.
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

public final class SerializedConfig3 {
	String connectionName;
	private String serverHost;
	private String databaseName;
	private String schemaName;
	private Date lastModified;
	private String clientVersion;
	private String locale;
	int timeoutSeconds;
	int retryCount;
	private boolean useProxy;
	private String proxyHost;
	private int proxyPort;
	private boolean hasLookupTables;
	private HashMapKeyIgnoreCase lookupByName;
	private HashMapKeyIgnoreCase lookupById;
	boolean enableCache;
	boolean enableLogging;
	boolean enableCompression;
	boolean enableEncryption;
	boolean strictMode;
	private String encoding;
	int pageSize;
	private int port;
	private int poolSize;
	String mode;
	/**
	 * tag, configText and aliasText start as empty strings, so they stay non-null when the data
	 * ends before they are reached.
	 */
	String tag = "";
	private int flags = 0;
	private boolean autoConnect = false;
	HashMap configMap = null;
	private String configText = "";
	HashMap aliasMap = null;
	private String aliasText = "";

	SerializedConfig3() {
	}

	/**
	 * Returns true whether the stream is read fully or ends early. An EOFException part way leaves
	 * later fields at their prior values, so shorter data still loads. Other IOExceptions,
	 * including a bad stream header, are rethrown unchecked.
	 */
	public final boolean readFrom(byte[] data) {
		try {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			ObjectInputStream input = new ObjectInputStream(byteStream);

			try {
				this.connectionName = input.readUTF();
				this.serverHost = input.readUTF();
				this.databaseName = input.readUTF();
				this.schemaName = input.readUTF();
				this.lastModified = SerializeUtil.readJavaUtilDate(input);
				this.clientVersion = input.readUTF();
				this.locale = input.readUTF();
				this.timeoutSeconds = input.readInt();
				this.retryCount = input.readInt();
				this.useProxy = input.readBoolean();
				// The proxy host is in the stream only when this flag is true, so the read order
				// must match the writer exactly or every later field is misread.
				if (this.useProxy) {
					this.proxyHost = input.readUTF();
				}

				this.proxyPort = input.readInt();
				this.hasLookupTables = input.readBoolean();
				if (this.hasLookupTables) {
					this.lookupByName = SerializeUtil
							.readObjectHashMapIgnoreCaseI(input);
					this.lookupById = SerializeUtil
							.readObjectHashMapIgnoreCaseI(input);
				}

				this.enableCache = input.readBoolean();
				this.enableLogging = input.readBoolean();
				this.enableCompression = input.readBoolean();
				this.enableEncryption = input.readBoolean();
				this.encoding = input.readUTF();
				this.pageSize = input.readInt();
				this.port = input.readInt();
				// A stored port of 0 is replaced with the default 38888.
				if (this.port == 0) {
					this.port = 38888;
				}

				this.poolSize = input.readInt();
				// Zero or negative sizes fall back to 2; for example, -1 becomes 2.
				if (this.poolSize <= 0) {
					this.poolSize = 2;
				}

				this.mode = input.readUTF();
				this.tag = input.readUTF();
				this.flags = input.readInt();
				this.strictMode = input.readBoolean();
				this.configText = input.readUTF();
				// The raw text is kept for equals and the parsed map is kept for lookups. Blank
				// text gives a null map.
				this.configMap = parseMap(this.configText);
				this.aliasText = input.readUTF();
				this.aliasMap = parseMap(this.aliasText);
				this.autoConnect = input.readBoolean();
				// trailing values are read but not kept
				input.readInt();
				input.readBoolean();
			} catch (EOFException eof) {
				return true;
			} finally {
				// Runs on both the normal path and the EOF path, so the stream is closed either
				// way.
				input.close();
			}

			return true;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Splits "a:1;b:2" on ";" and each entry on ":", mapping each upper-cased name to its value
	 * converted by VariantConvertor.toInt, which gives {A=1, B=2}. Each entry must contain ":"
	 * followed by a value. A repeated name keeps the last value.
	 */
	private static HashMap parseMap(String text) {
		HashMap map = null;
		if (!StringUtil.isBlankOrNull(text)) {
			map = new HashMap();
			String[] entries;
			int count = (entries = text.split(";")).length;

			for (int i = 0; i < count; ++i) {
				String entry;
				String[] pair = (entry = entries[i]).split(":");
				map.put(pair[0].toUpperCase(), VariantConvertor.toInt(pair[1]));
			}
		}

		return map;
	}

	/**
	 * Optional fields are compared only when their flag is set: proxyHost when useProxy is true,
	 * and the lookup maps, through null-tolerant ObjectUtils.equals, when hasLookupTables is true.
	 * The parsed config and alias maps are compared through their source strings.
	 */
	public final boolean equals(Object obj) {
		if (obj != null && obj instanceof SerializedConfig3) {
			SerializedConfig3 other;
			if (this.connectionName.equals((other = (SerializedConfig3) obj).connectionName)
					&& this.serverHost.equals(other.serverHost)
					&& this.databaseName.equals(other.databaseName)
					&& this.schemaName.equals(other.schemaName)
					&& this.lastModified.equals(other.lastModified)
					&& this.clientVersion.equals(other.clientVersion)
					&& this.locale.equals(other.locale)
					&& this.timeoutSeconds == other.timeoutSeconds
					&& this.retryCount == other.retryCount
					&& this.useProxy == other.useProxy
					&& (!this.useProxy || this.proxyHost.equals(other.proxyHost))
					&& this.proxyPort == other.proxyPort
					&& this.hasLookupTables == other.hasLookupTables
					&& (!this.hasLookupTables || ObjectUtils.equals(this.lookupByName,
							other.lookupByName)
							&& ObjectUtils.equals(this.lookupById, other.lookupById))
					&& this.enableCache == other.enableCache
					&& this.enableLogging == other.enableLogging
					&& this.enableCompression == other.enableCompression
					&& this.enableEncryption == other.enableEncryption
					&& this.encoding.equals(other.encoding)
					&& this.pageSize == other.pageSize && this.port == other.port
					&& this.poolSize == other.poolSize
					&& this.mode.equals(other.mode) && this.tag.equals(other.tag)
					&& this.flags == other.flags
					&& this.strictMode == other.strictMode
					&& this.configText.equals(other.configText)
					&& this.aliasText.equals(other.aliasText)
					&& this.autoConnect == other.autoConnect) {
				return true;
			}

			return false;
		} else {
			return false;
		}
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original exception propagates unchanged. The
		// RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
