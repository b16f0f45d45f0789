/*
 * License settings read in one fixed order from an object stream over a byte array. Optional parts
 * are guarded by the hasHost and hasMaps flags, and some zero values are replaced by defaults. The
 * owner and role texts are also parsed into maps with upper-case keys. Input that ends early
 * leaves the later fields at their defaults and still counts as success. equals compares the
 * decoded fields one by one, using the raw owner and role texts rather than the parsed maps.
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

public final class SerializedLicenseConfig {
    String productName;
    private String licenseKey;
    private String licensee;
    private String company;
    private Date expiryDate;
    private String edition;
    private String region;
    int maxUsers;
    int maxSessions;
    private boolean hasHost;
    private String host;
    private int port;
    private boolean hasMaps;
    private HashMapKeyIgnoreCase pageMap;
    private HashMapKeyIgnoreCase pageAliasMap;
    boolean allowExport;
    boolean allowImport;
    boolean allowPrint;
    boolean readOnly;
    boolean trial;
    private String serverAddress;
    int serverTimeout;
    private int listenPort;
    private int threadCount;
    String moduleList;
    String moduleOptions = "";
    private int sessionTimeout = 0;
    private boolean debug = false;
    HashMap ownerMap = null;
    private String ownerMapText = "";
    HashMap roleMap = null;
    private String roleMapText = "";

    SerializedLicenseConfig() {
        super();
    }

    /**
     * Returns true for both complete and truncated input. Any other IOException is rethrown
     * unchecked through sneakyThrow, including one raised while the stream header is read, which
     * happens outside the EOF handler.
     */
    public final boolean deserialize(final byte[] data) {
        try {
            final ByteArrayInputStream bin = new ByteArrayInputStream(data);
            ObjectInputStream in = new ObjectInputStream(bin);
            try {
                this.productName = in.readUTF();
                this.licenseKey = in.readUTF();
                this.licensee = in.readUTF();
                this.company = in.readUTF();
                this.expiryDate = SerializeUtil.readJavaUtilDate(in);
                this.edition = in.readUTF();
                this.region = in.readUTF();
                this.maxUsers = in.readInt();
                this.maxSessions = in.readInt();
                this.hasHost = in.readBoolean();
                // host is read only when the flag before it is true; otherwise it keeps its
                // previous value, and the reader moves on to the port.
                if (this.hasHost) {
                    this.host = in.readUTF();
                }
                this.port = in.readInt();
                this.hasMaps = in.readBoolean();
                if (this.hasMaps) {
                    this.pageMap = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
                    this.pageAliasMap = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
                }
                this.allowExport = in.readBoolean();
                this.allowImport = in.readBoolean();
                this.allowPrint = in.readBoolean();
                this.readOnly = in.readBoolean();
                this.serverAddress = in.readUTF();
                this.serverTimeout = in.readInt();
                this.listenPort = in.readInt();
                // A zero listen port falls back to 38888, and a thread count of zero or less falls
                // back to 2.
                if (this.listenPort == 0) {
                    this.listenPort = 38888;
                }
                this.threadCount = in.readInt();
                if (this.threadCount <= 0) {
                    this.threadCount = 2;
                }
                this.moduleList = in.readUTF();
                this.moduleOptions = in.readUTF();
                this.sessionTimeout = in.readInt();
                this.trial = in.readBoolean();
                this.ownerMapText = in.readUTF();
                // The parsed maps are null for blank text. The raw text is kept because equals
                // compares the text, not the maps.
                this.ownerMap = parseCountMap(this.ownerMapText);
                this.roleMapText = in.readUTF();
                this.roleMap = parseCountMap(this.roleMapText);
                this.debug = in.readBoolean();
                // Two trailing values are read and discarded. If they are absent, the EOF path is
                // taken, which also returns true.
                in.readInt();
                in.readBoolean();
            } catch (EOFException ex) {
                // older data ends early; keep what was read
                return true;
            } finally {
                in.close();
            }
            return true;
        } catch (IOException exThrown) {
            throw sneakyThrow(exThrown);
        }
    }

    /**
     * Turns "a:3;B:5" into {A=3, B=5}: entries split on ";", key and count split on ":", keys are
     * upper-cased and counts go through VariantConvertor. Blank or null text gives null, and a
     * later duplicate key replaces the earlier count.
     */
    private static HashMap parseCountMap(String text) {
        HashMap map = null;
        if (!StringUtil.isBlankOrNull(text)) {
            map = new HashMap();
            String[] splits = text.split(";");
            for (String spt : splits) {
                String[] ks = spt.split(":");
                map.put(ks[0].toUpperCase(), VariantConvertor.toInt(ks[1]));
            }
        }
        return map;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == null || !(obj instanceof SerializedLicenseConfig)) {
            return false;
        }
        final SerializedLicenseConfig l = (SerializedLicenseConfig) obj;
        // host and the two page maps are compared only when their flag is set, so values left
        // behind a false flag do not count. The maps use ObjectUtils.equals, which treats two
        // nulls as equal.
        return this.productName.equals(l.productName) && this.licenseKey.equals(l.licenseKey) &&
            this.licensee.equals(l.licensee) && this.company.equals(l.company) &&
            this.expiryDate.equals(l.expiryDate) && this.edition.equals(l.edition) &&
            this.region.equals(l.region) && this.maxUsers == l.maxUsers &&
            this.maxSessions == l.maxSessions &&
            this.hasHost == l.hasHost &&
            (!this.hasHost || this.host.equals(l.host)) && this.port == l.port &&
            this.hasMaps == l.hasMaps &&
            (!this.hasMaps || ObjectUtils.equals(this.pageMap, l.pageMap) && ObjectUtils.equals(this.pageAliasMap, l.pageAliasMap)) &&
            this.allowExport == l.allowExport &&
            this.allowImport == l.allowImport &&
            this.allowPrint == l.allowPrint &&
            this.readOnly == l.readOnly &&
            this.serverAddress.equals(l.serverAddress) &&
            this.serverTimeout == l.serverTimeout &&
            this.listenPort == l.listenPort &&
            this.threadCount == l.threadCount && this.moduleList.equals(l.moduleList) &&
            this.moduleOptions.equals(l.moduleOptions) && this.sessionTimeout == l.sessionTimeout &&
            this.trial == l.trial && this.ownerMapText.equals(l.ownerMapText) &&
            this.roleMapText.equals(l.roleMapText) && this.debug == l.debug;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original checked exception escapes unchanged. The
        // return type only lets callers write throw at the call site.
        throw (T) thrown;
    }
}
