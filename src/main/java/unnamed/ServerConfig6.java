/*
 * Server connection settings rebuilt from a byte array read with ObjectInputStream. deserialize
 * reads the fields in a fixed order, applies defaults to some values, and parses the parameter and
 * header texts into maps through parseParamMap. equals compares the fields that deserialize reads,
 * so the proxy and mapping flags decide whether their dependent values count. I/O failures other
 * than an early end of stream leave deserialize as unchecked exceptions through sneakyThrow.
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

public final class ServerConfig6  {
    String name;
    private String account;
    private String password;
    private String schema;
    private Date updateTime;
    private String encoding;
    private String path;
    int connectTimeout;
    int readTimeout;
    private boolean useProxy;
    private String proxyHost;
    private int proxyPort;
    private boolean useMapping;
	private HashMapKeyIgnoreCase aliasMap;
	private HashMapKeyIgnoreCase fieldMap;
    boolean sslEnabled;
    boolean compressed;
    boolean keepAlive;
    boolean debug;
    boolean cacheEnabled;
    private String host;
    int poolSize;
    private int serverPort;
    private int retryCount;
    String contextPath;
    String locale;
    private int threadCount;
    private boolean autoLogin;
    HashMap paramMap;
    private String paramText;
    HashMap headerMap;
    private String headerText;

    /**
     * These are defaults for fields near the end of the stream, so a stream that stops early still
     * leaves locale, paramText and headerText empty rather than null, and both maps null.
     */
    ServerConfig6() {
        this.locale = "";
        this.threadCount = 0;
        this.autoLogin = false;
        this.paramMap = null;
        this.paramText = "";
        this.headerMap = null;
        this.headerText = "";
    }

    /**
     * The read order is the data format and must match the writer's order. A new field can only be
     * appended at the end, so that shorter streams still end cleanly at the EOF catch.
     */
    public final boolean deserialize(final byte[] b) {
        try {
            ObjectInputStream ois = null;
            final ByteArrayInputStream bais = new ByteArrayInputStream(b);
            ois = new ObjectInputStream(bais);
            try {
                this.name = ois.readUTF();
                this.account = ois.readUTF();
                this.password = ois.readUTF();
                this.schema = ois.readUTF();
                this.updateTime = SerializeUtil.readJavaUtilDate(ois);
                this.encoding = ois.readUTF();
                this.path = ois.readUTF();
                this.connectTimeout = ois.readInt();
                this.readTimeout = ois.readInt();
                this.useProxy = ois.readBoolean();
                // proxyHost is present only when useProxy is true, while proxyPort is read either
                // way.
                if (this.useProxy) {
                    this.proxyHost = ois.readUTF();
                }
                this.proxyPort = ois.readInt();
                this.useMapping = ois.readBoolean();
                // The two maps follow only when useMapping is true; otherwise both stay unset.
                if (this.useMapping) {
                	this.aliasMap = SerializeUtil.readObjectHashMapIgnoreCaseI(ois);
                	this.fieldMap = SerializeUtil.readObjectHashMapIgnoreCaseI(ois);
                }
                this.sslEnabled = ois.readBoolean();
                this.compressed = ois.readBoolean();
                this.keepAlive = ois.readBoolean();
                this.debug = ois.readBoolean();
                this.host = ois.readUTF();
                this.poolSize = ois.readInt();
                this.serverPort = ois.readInt();
                // A stored port of 0 is replaced with the default 38888.
                if (this.serverPort == 0) {
                    this.serverPort = 38888;
                }
                this.retryCount = ois.readInt();
                // Zero or negative retry counts fall back to 2; for example, -1 becomes 2.
                if (this.retryCount <= 0) {
                    this.retryCount = 2;
                }
                this.contextPath = ois.readUTF();
                this.locale = ois.readUTF();
                this.threadCount = ois.readInt();
                this.cacheEnabled = ois.readBoolean();
                this.paramText = ois.readUTF();
                // Each text is kept alongside its parsed map, and equals compares the texts, not
                // the maps.
                this.paramMap = parseParamMap(this.paramText);
                this.headerText = ois.readUTF();
                this.headerMap = parseParamMap(this.headerText);
                this.autoLogin = ois.readBoolean();
                int ideType = ois.readInt();
                boolean swtEnabled=ois.readBoolean();
            } catch (EOFException ex) {
                // A shorter stream simply ends the read; the fields read so far are kept
            } finally {
                ois.close();
            }
            // This is reached after a full read and after an early end of stream alike, so true
            // does not mean every field was present.
            return true;
        } catch (IOException ex) {
            // Any other IOException, including a bad stream header from the ObjectInputStream
            // constructor, escapes unchecked.
            throw sneakyThrow(ex);
        }
    }

    /**
     * Parses "key:value;key:value" text into a map keyed by the upper-cased key, with values
     * converted by VariantConvertor.toInt; for example, "a:1;b:2" gives keys A and B. Blank or
     * null text yields null. A pair without a colon makes keyvalue[1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static HashMap parseParamMap(final String text) {
        HashMap<String, Object> paramMap = null;
        if (!StringUtil.isBlankOrNull(text)) {
            paramMap = new HashMap<String, Object>();
            final String[] split = text.split(";");
            for (final String pair : split) {
                final String[] keyvalue = pair.split(":");
                paramMap.put(keyvalue[0].toUpperCase(), VariantConvertor.toInt(keyvalue[1]));
            }
        }
        return paramMap;
    }

    @Override
	public final boolean equals(final Object obj) {
        if (obj != null && obj instanceof ServerConfig6) {
            final ServerConfig6 sc = (ServerConfig6)obj;
            // proxyHost and the two maps are compared only when their flag is set, matching what
            // deserialize reads; the maps use null-safe ObjectUtils.equals.
            if (this.name.equals(sc.name) && this.account.equals(sc.account) && this.password.equals(sc.password) && this.schema.equals(sc.schema) && this.updateTime.equals(sc.updateTime) && this.encoding.equals(sc.encoding) && this.path.equals(sc.path) && this.connectTimeout == sc.connectTimeout && this.readTimeout == sc.readTimeout && this.useProxy == sc.useProxy && (!this.useProxy || this.proxyHost.equals(sc.proxyHost)) && this.proxyPort == sc.proxyPort && this.useMapping == sc.useMapping && (!this.useMapping || (ObjectUtils.equals(this.aliasMap, sc.aliasMap) && ObjectUtils.equals(this.fieldMap, sc.fieldMap))) && this.sslEnabled == sc.sslEnabled && this.compressed == sc.compressed && this.keepAlive == sc.keepAlive && this.debug == sc.debug && this.host.equals(sc.host) && this.poolSize == sc.poolSize && this.serverPort == sc.serverPort && this.retryCount == sc.retryCount && this.contextPath.equals(sc.contextPath) && this.locale.equals(sc.locale) && this.threadCount == sc.threadCount && this.cacheEnabled == sc.cacheEnabled && this.paramText.equals(sc.paramText) && this.headerText.equals(sc.headerText) && this.autoLogin == sc.autoLogin) {
                return true;
            }
        }
        return false;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
