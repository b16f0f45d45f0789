/*
 * Holds the fields of one license record. readFrom fills them from object-stream bytes in a fixed
 * order, applies defaults to the port and pool size, and turns two semicolon-separated lists into
 * maps with parseIntMap. equals compares the fields read, using the source text in place of the
 * two parsed maps. Checked exceptions from reading are rethrown unchecked through sneakyThrow.
 */
package unnamed;

import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.ObjectUtils;

public final class LicenseInfo2 {
	String productName;
	private String customer;
	private String product;
	private String edition;
	private Date expiryDate;
	private String issuer;
	private String machineCode;
	int maxUsers;
	int maxConnections;
	private boolean hasServerIp;
	private String serverIp;
	private int serverPortFlag;
	private boolean hasDsnMap;
	private HashMapKeyIgnoreCase dsnMap;
	private HashMapKeyIgnoreCase dsnTypeMap;
	boolean enforceMac;
	boolean allowTrial;
	boolean allowExport;
	boolean debugMode;
	boolean clustered;
	private String serverAddress;
	int connectionRetries;
	private int serverPort;
	private int poolSize;
	String dbName;
	/**
	 * These initial values stay in place when the stream ends before their fields.
	 */
	String dbSchema = "";
	private int maxDsnCount = 0;
	private boolean strictMode = false;
	/**
	 * Stays null when the source text is blank or was never read.
	 */
	HashMap dsnCounts = null;
	private String dsnCountsText = "";
	HashMap dsnTypes = null;
	private String dsnTypesText = "";

	LicenseInfo2() {
	}

	/**
	 * The read order must match the writer exactly. serverIp and the two DSN maps are read only
	 * when the flag just before them is true. Fields after an early end of stream keep their
	 * defaults. Any other failure propagates unchecked, so true is the only value ever returned.
	 */
	public final boolean readFrom(byte[] data) {
		try {
			ByteArrayInputStream buffer = new ByteArrayInputStream(data);
			ObjectInputStream is = new ObjectInputStream(buffer);

			try {
				this.productName = is.readUTF();
				this.customer = is.readUTF();
				this.product = is.readUTF();
				this.edition = is.readUTF();
				this.expiryDate = SerializeUtil.readJavaUtilDate(is);
				this.issuer = is.readUTF();
				this.machineCode = is.readUTF();
				this.maxUsers = is.readInt();
				this.maxConnections = is.readInt();
				this.hasServerIp = is.readBoolean();

				if (this.hasServerIp) {
					this.serverIp = is.readUTF();
				}

				this.serverPortFlag = is.readInt();
				this.hasDsnMap = is.readBoolean();
				if (this.hasDsnMap) {
					this.dsnMap = SerializeUtil.readObjectHashMapIgnoreCaseI(is);

					this.dsnTypeMap = SerializeUtil.readObjectHashMapIgnoreCaseI(is);
				}
				this.enforceMac = is.readBoolean();
				this.allowTrial = is.readBoolean();
				this.allowExport = is.readBoolean();
				this.debugMode = is.readBoolean();
				this.serverAddress = is.readUTF();
				this.connectionRetries = is.readInt();
				this.serverPort = is.readInt();
				// A zero port falls back to 38888.
				if (this.serverPort == 0) {
					this.serverPort = 38888;
				}

				this.poolSize = is.readInt();

				// A pool size of zero or less becomes 2.
				if (this.poolSize <= 0) {
					this.poolSize = 2;
				}

				this.dbName = is.readUTF();
				this.dbSchema = is.readUTF();
				this.maxDsnCount = is.readInt();
				this.clustered = is.readBoolean();
				this.dsnCountsText = is.readUTF();
				this.dsnCounts = parseIntMap(this.dsnCountsText);
				this.dsnTypesText = is.readUTF();
				this.dsnTypes = parseIntMap(this.dsnTypesText);
				this.strictMode = is.readBoolean();
				// A trailing int and boolean are read and discarded.
				is.readInt();
				is.readBoolean();
			} catch (EOFException e) {
				// older data ends early; what was read so far is kept
				return true;
			} finally {
				is.close();
			}
			return true;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Parses "KEY:n;KEY:n" into upper-cased keys mapped to Integer. For example, "a:3;b:5" gives
	 * {A=3, B=5}, and a repeated key keeps its last value. Blank or null text yields null, and an
	 * entry without a colon throws ArrayIndexOutOfBoundsException.
	 */
	private static HashMap parseIntMap(String text) {
		if (StringUtil.isBlankOrNull(text)) {
			return null;
		}
		HashMap map = new HashMap();
		String[] entries = text.split(";");

		int length = entries.length;
		for (int i = 0; i < length; ++i) {
			String entry = entries[i];
			String[] pair = entry.split(":");
			String key = pair[0];
			int value = VariantConvertor.toInt(pair[1]);

			map.put(key.toUpperCase(), Integer.valueOf(value));
		}

		return map;
	}

	/**
	 * A field whose presence flag is false is skipped. The DSN maps are compared with
	 * ObjectUtils.equals, which treats two nulls as equal. Other reference fields call equals on
	 * this side, so a null field here throws NullPointerException.
	 */
	@Override
	public final boolean equals(Object other) {
		LicenseInfo2 license;
		if (other != null && other instanceof LicenseInfo2) {
			license = (LicenseInfo2) other;
		} else {
			return false;
		}

		return this.productName.equals(license.productName)
				&& this.customer.equals(license.customer)
				&& this.product.equals(license.product)
				&& this.edition.equals(license.edition)
				&& this.expiryDate.equals(license.expiryDate)
				&& this.issuer.equals(license.issuer)
				&& this.machineCode.equals(license.machineCode)
				&& this.maxUsers == license.maxUsers
				&& this.maxConnections == license.maxConnections
				&& this.hasServerIp == license.hasServerIp
				&& (!(this.hasServerIp)
				|| this.serverIp.equals(license.serverIp))
				&& this.serverPortFlag == license.serverPortFlag
				&& this.hasDsnMap == license.hasDsnMap
				&& (!(this.hasDsnMap)
				|| ObjectUtils.equals(this.dsnMap, license.dsnMap)
				&& ObjectUtils.equals(this.dsnTypeMap, license.dsnTypeMap))
				&& this.enforceMac == license.enforceMac
				&& this.allowTrial == license.allowTrial
				&& this.allowExport == license.allowExport
				&& this.debugMode == license.debugMode
				&& this.serverAddress.equals(license.serverAddress)
				&& this.connectionRetries == license.connectionRetries
				&& this.serverPort == license.serverPort
				&& this.poolSize == license.poolSize
				&& this.dbName.equals(license.dbName)
				&& this.dbSchema.equals(license.dbSchema)
				&& this.maxDsnCount == license.maxDsnCount
				&& this.clustered == license.clustered
				&& this.dsnCountsText.equals(license.dsnCountsText)
				&& this.dsnTypesText.equals(license.dsnTypesText)
				&& this.strictMode == license.strictMode;
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable propagates whether it is checked or
		// not. The return type only lets callers write throw.
		throw (T) thrown;
	}
}
