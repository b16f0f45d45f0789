/*
 * Holds connection and runtime settings read from a byte array written with Java object streams.
 * readFrom reads the fields in a fixed order, fills in defaults for a zero port and a non-positive
 * pool size, and turns two "KEY:number" lists into maps. equals compares the same fields in the
 * same order. It compares the optional extra value and maps only when their presence flags are
 * set, and it compares the map text rather than the parsed maps.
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

public final class ServerConfig2 {

	String dbVersion;
	private String url;
	private String userName;
	private String password;

	private Date createTime;

	private String encoding;
	private String appName;
	int minConnections;
	int maxConnections;

	private boolean hasExtra;
	private String extraValue;
	private int extraCount;

	private boolean hasMaps;
	private HashMapKeyIgnoreCase primaryMap;
	private HashMapKeyIgnoreCase secondaryMap;

	boolean flagA;
	boolean flagB;
	boolean flagC;
	boolean flagD;

	private String host;
	int timeout;
	private int port;
	private int poolSize;
	
	String schema;
	String charset = "";
	
	private int retryCount = 0;
	private boolean flagF = false;
	
	HashMap fieldMap = null;
	private String fieldMapText = "";
	HashMap aliasMap = null;
	private String aliasMapText = "";

	ServerConfig2() {
		super();
	}

	/**
	 * The data must hold values in exactly this order, because each read assumes the one before
	 * it. The method returns true in every case that does not throw; IOExceptions other than
	 * end-of-data are rethrown unchecked through sneakyThrow.
	 */
	public final boolean readFrom(byte[] bytes) {
		try {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
			ObjectInputStream in = new ObjectInputStream(byteStream);

			try {
				this.dbVersion = in.readUTF();

				this.url = in.readUTF();
				this.userName = in.readUTF();
				this.password = in.readUTF();

				this.createTime = SerializeUtil.readJavaUtilDate(in);

				this.encoding = in.readUTF();
				this.appName = in.readUTF();
				this.minConnections = in.readInt();
				this.maxConnections = in.readInt();

				// The extra string is in the stream only when this flag was written true, so the
				// flag decides whether the next value is a string or the int count.
				this.hasExtra = in.readBoolean();
				if (this.hasExtra) {
					this.extraValue = in.readUTF();
				}

				this.extraCount = in.readInt();

				// The same pattern applies here: both maps follow only when the flag is true.
				this.hasMaps = in.readBoolean();
				if (this.hasMaps) {
					this.primaryMap = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
					this.secondaryMap = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
				}

				this.flagA = in.readBoolean();
				this.flagB = in.readBoolean();
				this.flagC = in.readBoolean();
				this.flagD = in.readBoolean();

				this.host = in.readUTF();
				this.timeout = in.readInt();

				this.port = in.readInt();
				// A stored port of 0 becomes 38888.
				if (this.port == 0) {
					this.port = 38888;
				}

				this.poolSize = in.readInt();
				// Any pool size of zero or below becomes 2, so a stored -1 reads as 2.
				if (this.poolSize <= 0) {
					this.poolSize = 2;
				}
				
				this.schema = in.readUTF();
				this.charset = in.readUTF();

				this.retryCount = in.readInt();
				this.flagE = in.readBoolean();
				
				// The raw text is kept for equals, and the parsed map with upper-cased keys is
				// kept for use. Blank text gives a null map.
				this.fieldMapText = in.readUTF();
				this.fieldMap = parseIntMap(this.fieldMapText);
				
				this.aliasMapText = in.readUTF();
				this.aliasMap = parseIntMap(this.aliasMapText);
				
				this.flagF = in.readBoolean();
				// trailing values are read but not kept
				in.readInt();
				in.readBoolean();
			} catch (EOFException e) {
				// fields missing at the end of the data keep their defaults
			} finally {
				in.close();
			}

			return true;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Splits on ";" and then on ":", upper-casing each key, so "a:1;B:2" gives {A=1, B=2}. Each
	 * item must contain a colon, and a repeated key keeps its last value. Blank or null text
	 * returns null, not an empty map.
	 */
	private static HashMap parseIntMap(String text) {
		HashMap map = null;

		if (!StringUtil.isBlankOrNull(text)) {
			map = new HashMap();
			String[] items = text.split(";");
			for (int i = 0, len = items.length; i < len; i++) {
				String key;
				int value;

				String[] nodes = items[i].split(":");
				key = nodes[0];
				value = VariantConvertor.toInt(nodes[1]);

				map.put(key.toUpperCase(), value);
			}
		}

		return map;
	}

	/**
	 * readFrom fills this right after retryCount, and equals compares it in the same place.
	 */
	boolean flagE;

	public final boolean equals(Object obj) {
		if (obj == null || !(obj instanceof ServerConfig2)) {
			return false;
		}

		ServerConfig2 other = (ServerConfig2) obj;
		// Object fields are compared by calling equals on this instance's value, so they must be
		// non-null here.
		if (!this.dbVersion.equals(other.dbVersion)) {
			return false;
		}

		if (!this.url.equals(other.url)) {
			return false;
		}
		if (!this.userName.equals(other.userName)) {
			return false;
		}
		if (!this.password.equals(other.password)) {
			return false;
		}

		if (!this.createTime.equals(other.createTime)) {
			return false;
		}

		if (!this.encoding.equals(other.encoding)) {
			return false;
		}
		if (!this.appName.equals(other.appName)) {
			return false;
		}
		if (this.minConnections != other.minConnections) {
			return false;
		}
		if (this.maxConnections != other.maxConnections) {
			return false;
		}

		if (this.hasExtra != other.hasExtra) {
			return false;
		}
		// When hasExtra is false the extra values are not compared, so leftover values cannot make
		// two configs unequal.
		if (this.hasExtra) {
			if (!this.extraValue.equals(other.extraValue)) {
				return false;
			}
		}

		if (this.extraCount != other.extraCount) {
			return false;
		}

		if (this.hasMaps != other.hasMaps) {
			return false;
		}
		if (this.hasMaps) {
			if (!ObjectUtils.equals(this.primaryMap, other.primaryMap)) {
				return false;
			}
			if (!ObjectUtils.equals(this.secondaryMap, other.secondaryMap)) {
				return false;
			}
		}

		if (this.flagA != other.flagA) {
			return false;
		}
		if (this.flagB != other.flagB) {
			return false;
		}
		if (this.flagC != other.flagC) {
			return false;
		}
		if (this.flagD != other.flagD) {
			return false;
		}

		if (!this.host.equals(other.host)) {
			return false;
		}
		if (this.timeout != other.timeout) {
			return false;
		}
		if (this.port != other.port) {
			return false;
		}
		if (this.poolSize != other.poolSize) {
			return false;
		}
		
		if (!this.schema.equals(other.schema)) {
			return false;
		}
		if (!this.charset.equals(other.charset)) {
			return false;
		}
		
		if (this.retryCount != other.retryCount) {
			return false;
		}
		if (this.flagE != other.flagE) {
			return false;
		}
		
		// The map text, not the parsed map, is compared, so "A:1;B:2" and "B:2;A:1" count as
		// different.
		if (!this.fieldMapText.equals(other.fieldMapText)) {
			return false;
		}
		
		if (!this.aliasMapText.equals(other.aliasMapText)) {
			return false;
		}
		
		if (this.flagF != other.flagF) {
			return false;
		}
		
		return true;
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
