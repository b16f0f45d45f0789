/*
 * Fills a settings object from a byte array written with object-stream primitives, reading each
 * field in a fixed order that must match the writer's. A custom key and two case-insensitive maps
 * are present only when the flag before them is true. Zero ports and non-positive thread counts
 * get defaults, and two semicolon-separated specs are parsed into maps. equals compares the
 * deserialized fields, using the spec strings rather than the parsed maps.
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

public final class DeserializedSettings {

    private String clientName;
    private String clientCode;
    private String clientRegion;
    private Date lastModified;
    private String charset;
    private String timeZone;

    int pageSize;

    int pageCount;
    private boolean hasCustomKey;
    private String customKey;

    private int timeout;

    private boolean hasHashMaps;

    private HashMapKeyIgnoreCase codeMap;
    private HashMapKeyIgnoreCase nameMap;

    boolean enableCache;

    boolean enableLog;

    boolean enableSsl;

    boolean enableCompression;
    private String remoteHost;
    int remotePort;
    private int socketPort;
    private int threadCount;
    String sessionKey;
    String contextPath = "";

    private int retryCount = 0;

    private boolean strictMode = false;

    boolean useProxy;
    HashMap routeMap = null;
    private String routeSpec = "";
    HashMap aliasMap = null;
    private String aliasSpec = "";
    String serverHost;

    DeserializedSettings() {
    }

    public final boolean deserialize(byte[] bytes) {
    	
    	 ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
         ObjectInputStream ois;
        try {
            // Creating the stream reads the serialization header, so bytes without one fail here
            // with an IOException, which is rethrown unchecked.
            ois = new ObjectInputStream(bais);
            try {
                // Any change in this order must be matched by the writer; a mismatch shifts every
                // later read.
                this.serverHost = ois.readUTF();
                this.clientName = ois.readUTF();
                this.clientCode = ois.readUTF();
                this.clientRegion = ois.readUTF();
                this.lastModified = SerializeUtil.readJavaUtilDate(ois);
                this.charset = ois.readUTF();
                this.timeZone = ois.readUTF();
                this.pageSize = ois.readInt();
                this.pageCount = ois.readInt();
                this.hasCustomKey = ois.readBoolean();
                // When the flag is false nothing is read, and customKey keeps its earlier value.
                if (this.hasCustomKey) {
                    this.customKey = ois.readUTF();
                }
                this.timeout = ois.readInt();
                this.hasHashMaps = ois.readBoolean();
                if (this.hasHashMaps) {
                    this.codeMap = SerializeUtil.readObjectHashMapIgnoreCaseI(ois);
                    this.nameMap = SerializeUtil.readObjectHashMapIgnoreCaseI(ois);
                }
                this.enableCache = ois.readBoolean();
                this.enableLog = ois.readBoolean();
                this.enableSsl = ois.readBoolean();
                this.enableCompression = ois.readBoolean();
                this.remoteHost = ois.readUTF();
                this.remotePort = ois.readInt();
                this.socketPort = ois.readInt();
                // A stored 0 means port 38888; a thread count of 0 or less becomes 2 below.
                if (this.socketPort == 0) {
                    this.socketPort = 38888;
                }
                this.threadCount = ois.readInt();
                if (this.threadCount <= 0) {
                    this.threadCount = 2;
                }
                this.sessionKey = ois.readUTF();
                this.contextPath = ois.readUTF();
                this.retryCount = ois.readInt();
                this.useProxy = ois.readBoolean();
                // Each spec is kept as read and is also parsed into a map with uppercase keys.
                this.routeSpec = ois.readUTF();
                this.routeMap = parseStringMap(this.routeSpec);
                this.aliasSpec = ois.readUTF();
                this.aliasMap = parseStringMap(this.aliasSpec);
                this.strictMode = ois.readBoolean();
                // A trailing int and boolean are consumed but not stored.
                ois.readInt();
                ois.readBoolean();
            }catch (EOFException e) {
				// 数据提前结束时保留已读取的字段
			}finally {
				// The stream is closed on every path. After an early end of data, unread fields
				// keep their earlier values, such as "" for contextPath and 0 for retryCount on a
				// new object, and true is still returned.
				ois.close();
			}
           
        }
        catch (IOException exc) {
            throw sneakyThrow(exc);
        }
        return true;
    }

    private static HashMap parseStringMap(final String mapStr) {
        HashMap map = null;
        // Example: "a:1;b:2" gives keys "A" and "B" mapped to "1" and "2" converted by
        // VariantConvertor.toInt. A blank or null spec gives a null map, and a repeated key keeps
        // its last value. A pair without ':' throws ArrayIndexOutOfBoundsException.
        if (!StringUtil.isBlankOrNull(mapStr)) {
            map = new HashMap();
            final String[] pairs = mapStr.split(";");
            for (final String pair : pairs) {
                final String[] fields = pair.split(":");
                map.put(fields[0].toUpperCase(), VariantConvertor.toInt(fields[1]));
            }
        }
        return map;
    }

    @Override
    public final boolean equals(final Object other) {
        if (other != null && other instanceof DeserializedSettings) {
            final DeserializedSettings obj = (DeserializedSettings)other;
            // String and date fields are compared with equals on this object's values, so
            // deserialize must have filled them first. The custom key and the maps count only when
            // their flags are set, and the maps compare null-safely through ObjectUtils.equals.
            if (this.serverHost.equals(obj.serverHost) && this.clientName.equals(obj.clientName) && this.clientCode.equals(obj.clientCode) && this.clientRegion.equals(obj.clientRegion) && this.lastModified.equals(obj.lastModified) && this.charset.equals(obj.charset) && this.timeZone.equals(obj.timeZone) && this.pageSize == obj.pageSize && this.pageCount == obj.pageCount && this.hasCustomKey == obj.hasCustomKey && (!this.hasCustomKey || this.customKey.equals(obj.customKey)) && this.timeout == obj.timeout && this.hasHashMaps == obj.hasHashMaps && (!this.hasHashMaps || (ObjectUtils.equals((Object)this.codeMap, (Object)obj.codeMap) && ObjectUtils.equals((Object)this.nameMap, (Object)obj.nameMap))) && this.enableCache == obj.enableCache && this.enableLog == obj.enableLog && this.enableSsl == obj.enableSsl && this.enableCompression == obj.enableCompression && this.remoteHost.equals(obj.remoteHost) && this.remotePort == obj.remotePort && this.socketPort == obj.socketPort && this.threadCount == obj.threadCount && this.sessionKey.equals(obj.sessionKey) && this.contextPath.equals(obj.contextPath) && this.retryCount == obj.retryCount && this.useProxy == obj.useProxy && this.routeSpec.equals(obj.routeSpec) && this.aliasSpec.equals(obj.aliasSpec) && this.strictMode == obj.strictMode) {
                return true;
            }
        }
        return false;
    }

    // 不经声明地抛出受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
