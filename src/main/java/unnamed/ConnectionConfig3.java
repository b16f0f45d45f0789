/*
 * Holds one connection profile's settings and fills them from a byte array whose fields are stored
 * in a fixed order through an ObjectInputStream. deserialize reads strictly in sequence: the
 * remark and the two property maps are present only when the boolean flag before them is true, so
 * each flag changes where every later field sits in the stream. Stored zero or non-positive port
 * and concurrency values are replaced by defaults, and two "name:id;..." strings are parsed into
 * name-to-int maps. equals compares every deserialized field, skipping the remark and the maps
 * when their flags are off.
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

public final class ConnectionConfig3 {
	String id;
	private String caption;
	private String server;
	private String database;
	private Date createDate;
	private String user;
	private String password;
	int dbType;
	int timeout;
	private boolean hasRemark;
	private String remark;
	private int mode;
	private boolean hasProperties;
	private HashMapKeyIgnoreCase properties;
	private HashMapKeyIgnoreCase extraProperties;
	boolean autoLogin;
	boolean savePassword;
	boolean useProxy;
	boolean useCompress;
	boolean useSsl;
	private String proxyHost;
	int proxyPort;
	private int port;
	private int concurrency;
	String version;
	String charset = "";
	private int retryCount = 0;
	private boolean debug = false;
	HashMap tableIds = null;
	private String tableIdMapping = "";
	HashMap fieldIds = null;
	private String fieldIdMapping = "";

	ConnectionConfig3() {
	}

	/**
	 * Returns true on every path that does not throw. An EOFException ends reading early, so a
	 * shorter stream leaves the later fields at their initial values (charset "", retryCount 0,
	 * debug false, tableIds null). Any other IOException is rethrown unchecked through
	 * sneakyThrow.
	 */
	public final boolean deserialize(byte[] bs) {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(bs);
			ObjectInputStream ois = new ObjectInputStream(bais);
			try {
				id = ois.readUTF();
				caption = ois.readUTF();
				server = ois.readUTF();
				database = ois.readUTF();
				createDate = SerializeUtil.readJavaUtilDate(ois);
				user = ois.readUTF();
				password = ois.readUTF();
				dbType = ois.readInt();
				timeout = ois.readInt();
				hasRemark = ois.readBoolean();

				// When the flag is false the stream holds no remark and the field keeps its
				// previous value.
				if (hasRemark)
					remark = ois.readUTF();

				mode = ois.readInt();
				hasProperties = ois.readBoolean();

				// Both maps are stored as a pair behind a single flag; when it is false neither is
				// read.
				if (hasProperties) {
					properties = SerializeUtil.readObjectHashMapIgnoreCaseI(ois);
					extraProperties = SerializeUtil.readObjectHashMapIgnoreCaseI(ois);
				}

				autoLogin = ois.readBoolean();
				savePassword = ois.readBoolean();
				useProxy = ois.readBoolean();
				useCompress = ois.readBoolean();
				proxyHost = ois.readUTF();
				proxyPort = ois.readInt();

				port = ois.readInt();
				// A stored 0 means no port was set, so the default 38888 is used.
				if (port == 0)
					port = 38888;

				concurrency = ois.readInt();
				// A stored 0 or -1, for example, becomes 2.
				if (concurrency <= 0)
					concurrency = 2;

				version = ois.readUTF();

				charset = ois.readUTF();

				retryCount = ois.readInt();
				useSsl = ois.readBoolean();
				tableIdMapping = ois.readUTF();
				tableIds = parseIntMap(tableIdMapping);
				fieldIdMapping = ois.readUTF();
				fieldIds = parseIntMap(fieldIdMapping);
				debug = ois.readBoolean();
				// These trailing values are read only to consume them; their results are
				// discarded.
				ois.readInt();
				ois.readBoolean();

			} catch (EOFException eofe) {
				return true;
			} finally {
				ois.close();
			}
			return true;
		} catch (IOException ioe) {
			throw sneakyThrow(ioe);
		}
	}

	/**
	 * Parses "Bill:3;item:7" into {"BILL"=3, "ITEM"=7} using VariantConvertor.toInt for each id; a
	 * repeated name keeps its last id. Blank or null input returns null rather than an empty map,
	 * and an item without ':' throws ArrayIndexOutOfBoundsException.
	 */
	private static HashMap parseIntMap(String s) {
		HashMap m = null;
		if (!StringUtil.isBlankOrNull(s)) {
			m = new HashMap();
			String[] array = s.split(";");
			for (String item : array) {
				String[] nameAndId = item.split(":");
				m.put(nameAndId[0].toUpperCase(),
						VariantConvertor.toInt(nameAndId[1]));
			}
		}
		return m;
	}

	@Override
	public final boolean equals(Object other) {
		if (other == null || !(other instanceof ConnectionConfig3)) {
			return false;
		}
		ConnectionConfig3 cc = (ConnectionConfig3) other;
		// Expects this object's string fields and createDate to be non-null, as they are after a
		// full deserialize. The property maps go through ObjectUtils.equals, which accepts nulls,
		// and the parsed tableIds and fieldIds are compared through their source strings.
		if (id.equals(cc.id) && caption.equals(cc.caption)
				&& server.equals(cc.server) && database.equals(cc.database)
				&& createDate.equals(cc.createDate) && user.equals(cc.user)
				&& password.equals(cc.password) && dbType == cc.dbType
				&& timeout == cc.timeout && hasRemark == cc.hasRemark
				&& (!hasRemark || remark.equals(cc.remark))
				&& mode == cc.mode && hasProperties == cc.hasProperties
				&& (!hasProperties || (ObjectUtils.equals(properties, cc.properties) && ObjectUtils
						.equals(extraProperties, cc.extraProperties)))
				&& autoLogin == cc.autoLogin && savePassword == cc.savePassword
				&& useProxy == cc.useProxy && useCompress == cc.useCompress
				&& proxyHost.equals(cc.proxyHost) && proxyPort == cc.proxyPort
				&& port == cc.port
				&& concurrency == cc.concurrency && version.equals(cc.version)
				&& charset.equals(cc.charset)
				&& retryCount == cc.retryCount
				&& useSsl == cc.useSsl
				&& tableIdMapping.equals(cc.tableIdMapping) && fieldIdMapping.equals(cc.fieldIdMapping)
				&& debug == cc.debug)
			return true;
		return false;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// This always throws; the return type only lets a caller write "throw sneakyThrow(e)" so
		// the compiler sees the path end.
		throw (T) thrown;
	}
}
