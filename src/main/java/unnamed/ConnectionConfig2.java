/*
 * Holds connection settings decoded from a byte array written as a fixed sequence of
 * ObjectInputStream primitives, UTF strings, a date and maps. deserialize reads each field in the
 * exact order it was written, so changing any read shifts every later field. A stream that ends
 * early stops reading without error, leaving later fields at their defaults. Two spec strings are
 * parsed into integer maps with upper-case keys, and equals compares the decoded fields,
 * consulting header and alias maps only when their flags are set.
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

final class ConnectionConfig2 {

    String serverName;
    private String hostName;
    private String dataSource;
    private String userId;
    private Date createTime;
    private String version;
    private String encoding;
    int maxRows;
    int timeout;
    private boolean hasHeader;
    private String header;
    private int flags;
    private boolean hasAliases;
    private HashMapKeyIgnoreCase aliasMap;
    private HashMapKeyIgnoreCase reverseAliasMap;
    boolean useCompression;
    boolean useEncryption;
    boolean useCache;
    boolean debugMode;
    boolean strictMode;
    private String charset;
    int retryCount;
    private int port;
    private int threadCount;
    String serverHost;
    /**
     * These initial values remain when the stream ends before they are read.
     */
    String serverPath = "";
    private int sessionTimeout = 0;
    private boolean failFast = false;
    /**
     * Stays null when paramSpec is blank.
     */
    HashMap paramMap = null;
    private String paramSpec = "";
    HashMap sizeMap = null;
    private String sizeSpec = "";

    /**
     * Always returns true when it returns; an EOFException while reading fields is swallowed, but
     * one from the ObjectInputStream constructor (for example an empty array) and any other
     * IOException are rethrown unchecked through sneakyThrow.
     */
    public final boolean deserialize(final byte[] array) {
        try {
            final ByteArrayInputStream in = new ByteArrayInputStream(array);
            final ObjectInputStream oin = new ObjectInputStream(in);
            try {
                this.serverName = oin.readUTF();
                this.hostName = oin.readUTF();
                this.dataSource = oin.readUTF();
                this.userId = oin.readUTF();
                this.createTime = SerializeUtil.readJavaUtilDate(oin);
                this.version = oin.readUTF();
                this.encoding = oin.readUTF();
                this.maxRows = oin.readInt();
                this.timeout = oin.readInt();
                // The assignment inside the condition stores the flag, and the header string is
                // present in the stream only when that flag is true.
                if (this.hasHeader = oin.readBoolean()) {
                    this.header = oin.readUTF();
                }
                this.flags = oin.readInt();
                // Both alias maps are in the stream only when this flag is true; otherwise they
                // keep their previous values.
                if (this.hasAliases = oin.readBoolean()) {
                    this.aliasMap = SerializeUtil.readObjectHashMapIgnoreCaseI(oin);
                    this.reverseAliasMap = SerializeUtil.readObjectHashMapIgnoreCaseI(oin);
                }
                this.useCompression = oin.readBoolean();
                this.useEncryption = oin.readBoolean();
                this.useCache = oin.readBoolean();
                this.debugMode = oin.readBoolean();
                this.charset = oin.readUTF();
                this.retryCount = oin.readInt();
                this.port = oin.readInt();
                // a port of 0 falls back to the default port
                if (this.port == 0) {
                    this.port = 38888;
                }
                this.threadCount = oin.readInt();
                // A zero or negative thread count becomes 2.
                if (this.threadCount <= 0) {
                    this.threadCount = 2;
                }
                this.serverHost = oin.readUTF();
                this.serverPath = oin.readUTF();
                this.sessionTimeout = oin.readInt();
                this.strictMode = oin.readBoolean();
                this.paramSpec = oin.readUTF();
                this.paramMap = parseIntMap(this.paramSpec);
                this.sizeSpec = oin.readUTF();
                this.sizeMap = parseIntMap(this.sizeSpec);
                this.failFast = oin.readBoolean();
                // trailing values are read but not kept
                oin.readInt();
                oin.readBoolean();
            }
            catch (EOFException ex) {}
            finally {
                // Runs whether reading finished, hit end of stream or failed.
                oin.close();
            }
            return true;
        }
        catch (IOException ex2) {
            // sneakyThrow never returns; writing throw here only satisfies the compiler.
            throw sneakyThrow(ex2);
        }
    }

    /**
     * Splits on ';' into entries and each entry on ':' into an upper-cased key and a value
     * converted by VariantConvertor.toInt, e.g. "a:1;b:2" gives {A=1, B=2}; blank or null input
     * gives null, and an entry without ':' throws ArrayIndexOutOfBoundsException.
     */
    private static HashMap parseIntMap(final String s) {
        HashMap hashMap = null;
        if (!StringUtil.isBlankOrNull(s)) {
            hashMap = new HashMap();
            final String[] split;
            for (int length = (split = s.split(";")).length, i = 0; i < length; ++i) {
                final String[] split2 = split[i].split(":");
                hashMap.put(split2[0].toUpperCase(), VariantConvertor.toInt(split2[1]));
            }
        }
        return hashMap;
    }

    @Override
    public final boolean equals(final Object o) {
        // Expects this object's compared strings to be non-null, since equals is called on them;
        // header and alias maps count only when the matching flag is set, alias maps through
        // null-tolerant ObjectUtils.equals, and the spec strings are compared instead of the maps
        // parsed from them.
        return o != null && o instanceof ConnectionConfig2 && this.serverName.equals(((ConnectionConfig2)o).serverName) && this.hostName.equals(((ConnectionConfig2)o).hostName) && this.dataSource.equals(((ConnectionConfig2)o).dataSource) && this.userId.equals(((ConnectionConfig2)o).userId) && this.createTime.equals(((ConnectionConfig2)o).createTime) && this.version.equals(((ConnectionConfig2)o).version) && this.encoding.equals(((ConnectionConfig2)o).encoding) && this.maxRows == ((ConnectionConfig2)o).maxRows && this.timeout == ((ConnectionConfig2)o).timeout && this.hasHeader == ((ConnectionConfig2)o).hasHeader && (!this.hasHeader || this.header.equals(((ConnectionConfig2)o).header)) && this.flags == ((ConnectionConfig2)o).flags && this.hasAliases == ((ConnectionConfig2)o).hasAliases && (!this.hasAliases || (ObjectUtils.equals(this.aliasMap, ((ConnectionConfig2)o).aliasMap) && ObjectUtils.equals(this.reverseAliasMap, ((ConnectionConfig2)o).reverseAliasMap))) && this.useCompression == ((ConnectionConfig2)o).useCompression && this.useEncryption == ((ConnectionConfig2)o).useEncryption && this.useCache == ((ConnectionConfig2)o).useCache && this.debugMode == ((ConnectionConfig2)o).debugMode && this.charset.equals(((ConnectionConfig2)o).charset) && this.retryCount == ((ConnectionConfig2)o).retryCount && this.port == ((ConnectionConfig2)o).port && this.threadCount == ((ConnectionConfig2)o).threadCount && this.serverHost.equals(((ConnectionConfig2)o).serverHost) && this.serverPath.equals(((ConnectionConfig2)o).serverPath) && this.sessionTimeout == ((ConnectionConfig2)o).sessionTimeout && this.strictMode == ((ConnectionConfig2)o).strictMode && this.paramSpec.equals(((ConnectionConfig2)o).paramSpec) && this.sizeSpec.equals(((ConnectionConfig2)o).sizeSpec) && this.failFast == ((ConnectionConfig2)o).failFast;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception propagates unchanged.
        throw (T) thrown;
    }
}
