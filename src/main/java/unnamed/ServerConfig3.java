/*
 * Server configuration loaded from bytes written with Java object streams. loadFromBytes reads
 * each field in a fixed order, reading optional blocks only when the flag read just before them is
 * set. It defaults a zero port and a non-positive pool size and parses the file-type and IP-range
 * strings into maps. equals compares the same fields one by one, using the raw strings rather than
 * the parsed maps.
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

public final class ServerConfig3 {
	String productId;

	private String hostName;

	private String userName;

	private String password;

	private Date createTime;

	private String company;

	private String licenseKey;

	int connectionCount;

	int threadCount;

	private boolean hasHomePath;

	private String homePath;

	private int cacheSize;

	private boolean hasMappings;

	private HashMapKeyIgnoreCase tableMap;

	private HashMapKeyIgnoreCase fieldMap;

	boolean debugMode;

	boolean enableCache;

	boolean enableLog;

	boolean enableSsl;
	
	boolean enableCompress;

	private String bindAddress;

	int timeout;

	private int port;

	private int poolSize;

	String encoding;

	String serverPath = "";

	private int retryCount = 0;

	private boolean isTrial = false;
	
	HashMap fileTypeMap = null;
	
	private String fileTypes = "";
	
	HashMap ipRangeMap = null;
	
	private String ipRanges = "";

	ServerConfig3() {
	}

	/**
	 * Parses key:value pairs separated by ';' into a map with uppercase keys and int values; for
	 * example pdf:3;doc:5 gives {PDF=3, DOC=5}. A blank or null string gives null, not an empty
	 * map, and an item without ':' throws ArrayIndexOutOfBoundsException.
	 */
	private static HashMap parseIntMap(String fileTypes) {
		HashMap map = null;
		if (!StringUtil.isBlankOrNull(fileTypes)) {
			map = new HashMap();
			String[] items = fileTypes.split(";");
			for (String item : items) {
				String[] kv = item.split(":");
				map.put(kv[0].toUpperCase(), VariantConvertor.toInt(kv[1]));
			}
		}
		return map;
	}

	public final boolean loadFromBytes(byte[] buf) {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			ObjectInputStream inStream = new ObjectInputStream(bais);
			try {
				// The read order must match the writer's order exactly, because moving or
				// inserting one read shifts every later field.
				productId = inStream.readUTF();
				hostName = inStream.readUTF();
				userName = inStream.readUTF();
				password = inStream.readUTF();

				createTime = SerializeUtil.readJavaUtilDate(inStream);

				company = inStream.readUTF();

				licenseKey = inStream.readUTF();

				connectionCount = inStream.readInt();
				threadCount = inStream.readInt();
				hasHomePath = inStream.readBoolean();
				// homePath is present only when the flag is true; otherwise it stays null.
				if (hasHomePath) {
					homePath = inStream.readUTF();
				}
				cacheSize = inStream.readInt();
				hasMappings = inStream.readBoolean();
				if (hasMappings) {
					tableMap = SerializeUtil.readObjectHashMapIgnoreCaseI(inStream);
					fieldMap = SerializeUtil.readObjectHashMapIgnoreCaseI(inStream);
				}
				debugMode = inStream.readBoolean();
				enableCache = inStream.readBoolean();
				enableLog = inStream.readBoolean();
				enableSsl = inStream.readBoolean();
				bindAddress = inStream.readUTF();
				timeout = inStream.readInt();
				port = inStream.readInt();
				// A stored port of 0 becomes 38888, and below, a pool size of 0 or less becomes 2.
				if (port == 0) {
					port = 38888;
				}
				poolSize = inStream.readInt();
				if (poolSize <= 0) {
					poolSize = 2;
				}
				encoding = inStream.readUTF();
				serverPath = inStream.readUTF();
				retryCount = inStream.readInt();
				enableCompress = inStream.readBoolean();
				// The raw strings are kept because equals compares them; the maps are derived from
				// them.
				fileTypes = inStream.readUTF();
				fileTypeMap = parseIntMap(fileTypes);
				
				ipRanges = inStream.readUTF();
				ipRangeMap = parseIntMap(ipRanges);
				isTrial = inStream.readBoolean();
				// The final int and boolean are read and discarded.
				inStream.readInt();
				inStream.readBoolean();
			} catch (EOFException e) {
				// Input that ends early still counts as loaded. Fields not yet reached keep their
				// initial values, for example serverPath stays the empty string and retryCount
				// stays 0.
				return true;
			} finally {
				inStream.close();
			}
			return true;
		} catch (IOException e) {
			// An IOException from opening or reading the stream is rethrown unchanged without
			// needing a throws clause.
			throw sneakyThrow(e);
		}
	}

	// 不声明受检异常, 原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original exception is thrown as it is. The
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof ServerConfig3)) {
			return false;
		}
		ServerConfig3 rhs = (ServerConfig3) obj;
		// Fields are compared in read order. The string fields are dereferenced directly, so they
		// must be non-null on this object.
		if (!productId.equals(rhs.productId)) {
			return false;
		}
		if (!hostName.equals(rhs.hostName)) {
			return false;
		}
		if (!userName.equals(rhs.userName)) {
			return false;
		}
		if (!password.equals(rhs.password)) {
			return false;
		}
		if (!createTime.equals(rhs.createTime)) {
			return false;
		}
		if (!company.equals(rhs.company)) {
			return false;
		}
		if (!licenseKey.equals(rhs.licenseKey)) {
			return false;
		}
		if (connectionCount != rhs.connectionCount) {
			return false;
		}
		if (threadCount != rhs.threadCount) {
			return false;
		}
		// homePath and the two mapping tables are compared only when their presence flags are set,
		// matching how loadFromBytes reads them.
		if (hasHomePath != rhs.hasHomePath
				|| (hasHomePath && !homePath.equals(rhs.homePath)))
			return false;
		if (cacheSize != rhs.cacheSize)
			return false;
		if (hasMappings != rhs.hasMappings
				|| (hasMappings && !(ObjectUtils.equals(tableMap, rhs.tableMap) && ObjectUtils
						.equals(fieldMap, rhs.fieldMap)))) {
			return false;
		}
		if (debugMode != rhs.debugMode)
			return false;
		if (enableCache != rhs.enableCache)
			return false;
		if (enableLog != rhs.enableLog)
			return false;
		if (enableSsl != rhs.enableSsl)
			return false;
		if (!bindAddress.equals(rhs.bindAddress))
			return false;
		if (timeout != rhs.timeout)
			return false;
		if (port != rhs.port)
			return false;
		if (poolSize != rhs.poolSize)
			return false;
		if (!encoding.equals(rhs.encoding))
			return false;
		if (!serverPath.equals(rhs.serverPath))
			return false;
		if (retryCount != rhs.retryCount)
			return false;
		if (enableCompress != rhs.enableCompress)
			return false;
		// The raw file-type and IP-range strings are compared, which also covers the maps parsed
		// from them.
		if (!fileTypes.equals(rhs.fileTypes))
			return false;
		if (!ipRanges.equals(rhs.ipRanges))
			return false;
		if (isTrial != rhs.isTrial)
			return false;
		return true;
	}
}
