/*
 * Holds the fields of a license record and fills them from a serialized byte array read in one
 * fixed order with ObjectInputStream. Optional sections are guarded by flags read just before
 * them, so each flag must be read first for later offsets to line up. Two semicolon-separated
 * specs become upper-cased name-to-int maps, and a stream that ends early keeps whatever fields
 * were read so far.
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

public final class LicenseDescriptor {
	String productCode;
	private String companyName;
	private String licenseType;
	private String licenseNo;
	private Date issueDate;
	private String customerName;
	private String customerCode;
	int maxUsers;
	int maxSessions;
	private boolean hasExtraInfo;
	private String extraInfo;
	private int trialDays;
	private boolean hasQuotas;
	private HashMapKeyIgnoreCase userQuotas;
	private HashMapKeyIgnoreCase moduleQuotas;
	boolean flagD;
	boolean flagE;
	boolean flagF;
	boolean flagG;
	boolean flagH;
	private String serverAddress;
	int port;
	private int listenPort;
	private int threadCount;
	String keyFile;
	String extraKey = "";
	private int maxRetry = 0;
	private boolean encrypted = false;
	/**
	 * Built from roleSpec by parseMap; stays null until readFrom runs, and is null again when the
	 * spec is blank.
	 */
	HashMap roleMap = null;
	private String roleSpec = "";
	HashMap deptMap = null;
	private String deptSpec = "";

	LicenseDescriptor() {
	}

	/**
	 * Returns true both for a complete stream and for one cut short by EOFException; any other
	 * IOException is rethrown unchecked through sneakyThrow, and once opened the stream is closed
	 * in the finally block.
	 */
	public final boolean readFrom(byte[] data) {
		try {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
			ObjectInputStream in = new ObjectInputStream(byteStream);

			try {
				this.productCode = in.readUTF();
				this.companyName = in.readUTF();
				this.licenseType = in.readUTF();
				this.licenseNo = in.readUTF();
				this.issueDate = SerializeUtil.readJavaUtilDate(in);
				this.customerName = in.readUTF();
				this.customerCode = in.readUTF();
				this.maxUsers = in.readInt();
				this.maxSessions = in.readInt();
				this.hasExtraInfo = in.readBoolean();
				// extraInfo exists in the stream only when this flag is true; otherwise it stays
				// null and equals skips it.
				if(this.hasExtraInfo) {
					this.extraInfo = in.readUTF();
				}

				this.trialDays = in.readInt();
				this.hasQuotas = in.readBoolean();
				// Both quota maps are read only when hasQuotas is true; otherwise they stay null
				// and equals skips them.
				if(this.hasQuotas) {
					this.userQuotas = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
					this.moduleQuotas = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
				}

				this.flagD = in.readBoolean();
				this.flagE = in.readBoolean();
				this.flagF = in.readBoolean();
				this.flagG = in.readBoolean();
				this.serverAddress = in.readUTF();
				this.port = in.readInt();
				this.listenPort = in.readInt();
				// A stored 0 falls back to 38888; any other value, even a negative one, is kept.
				if(this.listenPort == 0) {
					this.listenPort = 38888;
				}

				this.threadCount = in.readInt();
				// Zero or negative counts become 2, so threadCount is at least 1 after a
				// successful read.
				if(this.threadCount <= 0) {
					this.threadCount = 2;
				}

				this.keyFile = in.readUTF();
				this.extraKey = in.readUTF();
				this.maxRetry = in.readInt();
				this.flagH = in.readBoolean();
				this.roleSpec = in.readUTF();
				// The raw spec text is kept beside the parsed map; equals compares the spec
				// strings, not the maps.
				this.roleMap = parseMap(this.roleSpec);
				this.deptSpec = in.readUTF();
				this.deptMap = parseMap(this.deptSpec);
				this.encrypted = in.readBoolean();
				// These last two values are read and discarded; no field keeps them.
				in.readInt();
				in.readBoolean();
			} catch (EOFException e) {
				// older data ends early; what was read so far is kept
				return true;
			} finally {
				in.close();
			}

			return true;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Turns a spec such as "a:1;b:2" into {A=1, B=2}; a null or blank spec gives null rather than
	 * an empty map. Every entry needs a colon because parts[1] is read without a check, and a
	 * later duplicate key replaces the earlier value.
	 */
	private static HashMap parseMap(String spec) {
		HashMap map = null;
		if(!StringUtil.isBlankOrNull(spec)) {
			map = new HashMap();
			String[] entries = spec.split(";");
			int count = entries.length;

			for(int i = 0; i < count; ++i) {
				String entry;
				String[] parts = (entry = entries[i]).split(":");
				map.put(parts[0].toUpperCase(), VariantConvertor.toInt(parts[1]));
			}
		}

		return map;
	}

	/**
	 * Compares the decoded fields one by one, checking extraInfo and the quota maps only when
	 * their flags say they were read. The quota maps go through ObjectUtils.equals, which accepts
	 * nulls; the other object fields are dereferenced directly.
	 */
	@Override
	public final boolean equals(Object other) {
		if(other != null && other instanceof LicenseDescriptor) {
			LicenseDescriptor that = (LicenseDescriptor)other;
			if(this.productCode.equals(that.productCode) && this.companyName.equals(that.companyName) && this.licenseType.equals(that.licenseType) && this.licenseNo.equals(that.licenseNo) && this.issueDate.equals(that.issueDate) && this.customerName.equals(that.customerName) && this.customerCode.equals(that.customerCode) && this.maxUsers == that.maxUsers && this.maxSessions == that.maxSessions && this.hasExtraInfo == that.hasExtraInfo && (!this.hasExtraInfo || this.extraInfo.equals(that.extraInfo)) && this.trialDays == that.trialDays && this.hasQuotas == that.hasQuotas && (!this.hasQuotas || ObjectUtils.equals(this.userQuotas, that.userQuotas) && ObjectUtils.equals(this.moduleQuotas, that.moduleQuotas)) && this.flagD == that.flagD && this.flagE == that.flagE && this.flagF == that.flagF && this.flagG == that.flagG && this.serverAddress.equals(that.serverAddress) && this.port == that.port && this.listenPort == that.listenPort && this.threadCount == that.threadCount && this.keyFile.equals(that.keyFile) && this.extraKey.equals(that.extraKey) && this.maxRetry == that.maxRetry && this.flagH == that.flagH && this.roleSpec.equals(that.roleSpec) && this.deptSpec.equals(that.deptSpec) && this.encrypted == that.encrypted) {
				return true;
			}
			return false;
		}

		return false;
	}

	/**
	 * Rethrows a checked exception without declaring it: the cast to T is erased, so the original
	 * IOException propagates unchanged, and the RuntimeException return type only lets callers
	 * write throw sneakyThrow(e).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
