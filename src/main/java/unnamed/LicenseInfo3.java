/*
 * Holds the settings decoded from a binary license record and compares two decoded records field
 * by field. deserialize fills the fields from one stream in a fixed order. A boolean read just
 * before decides whether the expiry policy, and separately the module and feature maps, are
 * present at all, so the bytes must follow that exact sequence. equals uses the same two flags and
 * skips the gated fields when their flag is false.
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

public final class LicenseInfo3
{
    public String licenseCode;
    private String productCode;
    private String customerName;
    private String serverHost;
    private Date expireDate;
    private String macAddress;
    private String databaseName;
    private int maxUsers;
    private int maxConnections;
    /**
     * When false, expiryPolicy is neither read from the stream nor compared in equals, so it may
     * stay null.
     */
    private boolean hasExpiry;
    private String expiryPolicy;
    private int gracePeriod;
    /**
     * Gates moduleMap and featureMap the way hasExpiry gates expiryPolicy; both maps stay null
     * when it is false.
     */
    private boolean hasModules;
    private HashMapKeyIgnoreCase moduleMap;
    private HashMapKeyIgnoreCase featureMap;
    private boolean trialMode;
    private boolean offlineAllowed;
    private boolean debugEnabled;
    private boolean encrypted;
    private boolean strictCheck;
    private String secretKey;
    private int maxBillCount;
    private int listenPort;
    private int threadCount;
    private String ipRange;
    String serverName = "";
    private int revision = 0;
    private boolean valid = false;
    private String allowedTables = "";
    private String excludedTables = "";
    
    /**
     * Returns true whenever the stream header opens. A stream that ends early is accepted, and
     * fields not yet reached keep their earlier values. Any other IOException, including a bad
     * header from the ObjectInputStream constructor, is rethrown unchecked.
     */
    public final boolean deserialize(final byte[] array) {
        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
            final ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            try {
                this.licenseCode = objectInputStream.readUTF();
                this.productCode = objectInputStream.readUTF();
                this.customerName = objectInputStream.readUTF();
                this.serverHost = objectInputStream.readUTF();
                // The date is read through SerializeUtil rather than readUTF, so the bytes at this
                // position must follow SerializeUtil's date layout.
                this.expireDate = SerializeUtil.readJavaUtilDate(objectInputStream);
                this.macAddress = objectInputStream.readUTF();
                this.databaseName = objectInputStream.readUTF();
                this.maxUsers = objectInputStream.readInt();
                this.maxConnections = objectInputStream.readInt();
                this.hasExpiry = objectInputStream.readBoolean();
                if (this.hasExpiry) {
                    this.expiryPolicy = objectInputStream.readUTF();
                }
                this.gracePeriod = objectInputStream.readInt();
                if (this.hasModules = objectInputStream.readBoolean()) {
                    this.moduleMap = SerializeUtil.readObjectHashMapIgnoreCaseI(objectInputStream);
                    this.featureMap = SerializeUtil.readObjectHashMapIgnoreCaseI(objectInputStream);
                }
                this.trialMode = objectInputStream.readBoolean();
                this.offlineAllowed = objectInputStream.readBoolean();
                this.debugEnabled = objectInputStream.readBoolean();
                this.encrypted = objectInputStream.readBoolean();
                this.secretKey = objectInputStream.readUTF();
                this.maxBillCount = objectInputStream.readInt();
                // A stored port of 0 means unset and becomes 38888; any other value, negatives
                // included, is kept as read.
                if ((this.listenPort = objectInputStream.readInt()) == 0) {
                    this.listenPort = 38888;
                }
                // Thread counts of zero or below fall back to 2, so a record holding -1 yields 2.
                if ((this.threadCount = objectInputStream.readInt()) <= 0) {
                    this.threadCount = 2;
                }
                this.ipRange = objectInputStream.readUTF();
                this.serverName = objectInputStream.readUTF();
                this.revision = objectInputStream.readInt();
                this.strictCheck = objectInputStream.readBoolean();
                this.allowedTables = objectInputStream.readUTF();
                // A segment without a colon makes this call throw ArrayIndexOutOfBoundsException,
                // which the EOF handler below does not catch.
                parseKeyValueMap(this.allowedTables);
                this.excludedTables = objectInputStream.readUTF();
                parseKeyValueMap(this.excludedTables);
                this.valid = objectInputStream.readBoolean();
                // trailing fields are read but not kept
                objectInputStream.readInt();
                objectInputStream.readBoolean();
            }
            catch (EOFException ex) {}
            finally {
                // Closing in finally also releases the stream when an EOF or another error cuts
                // the read short.
                objectInputStream.close();
            }
            return true;
        }
        catch (IOException ex2) {
            throw sneakyThrow(ex2);
        }
    }
    
    /**
     * Turns text like "a:1;b:2" into {A=1, B=2}, upper-casing keys and converting values with
     * VariantConvertor.toInt. A blank or null string yields null, a repeated key keeps its last
     * value, and a segment without a colon throws.
     */
    private static HashMap parseKeyValueMap(final String s) {
        HashMap hashMap = null;
        if (!StringUtil.isBlankOrNull(s)) {
            hashMap = new HashMap();
            for (final String str : s.split(";")) {
                final String[] split2 = str.split(":");
                hashMap.put(split2[0].toUpperCase(), VariantConvertor.toInt(split2[1]));
            }
        }
        return hashMap;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (o != null && o instanceof LicenseInfo3) {
            final LicenseInfo3 licenseInfo3 = (LicenseInfo3)o;
            return this.licenseCode.equals(licenseInfo3.licenseCode) && this.productCode.equals(licenseInfo3.productCode) && this.customerName.equals(licenseInfo3.customerName) && this.serverHost.equals(licenseInfo3.serverHost) && this.expireDate.equals((Object)licenseInfo3.expireDate) && this.macAddress.equals(licenseInfo3.macAddress) && this.databaseName.equals(licenseInfo3.databaseName) && this.maxUsers == licenseInfo3.maxUsers && this.maxConnections == licenseInfo3.maxConnections && this.hasExpiry == licenseInfo3.hasExpiry && (!this.hasExpiry || this.expiryPolicy.equals(licenseInfo3.expiryPolicy)) && this.gracePeriod == licenseInfo3.gracePeriod && this.hasModules == licenseInfo3.hasModules && (!this.hasModules || ObjectUtils.equals((Object)this.moduleMap, (Object)licenseInfo3.moduleMap) && ObjectUtils.equals((Object)this.featureMap, (Object)licenseInfo3.featureMap)) && this.trialMode == licenseInfo3.trialMode && this.offlineAllowed == licenseInfo3.offlineAllowed && this.debugEnabled == licenseInfo3.debugEnabled && this.encrypted == licenseInfo3.encrypted && this.secretKey.equals(licenseInfo3.secretKey) && this.maxBillCount == licenseInfo3.maxBillCount && this.listenPort == licenseInfo3.listenPort && this.threadCount == licenseInfo3.threadCount && this.ipRange.equals(licenseInfo3.ipRange) && this.serverName.equals(licenseInfo3.serverName) && this.revision == licenseInfo3.revision && this.strictCheck == licenseInfo3.strictCheck && this.allowedTables.equals(licenseInfo3.allowedTables) && this.excludedTables.equals(licenseInfo3.excludedTables) && this.valid == licenseInfo3.valid;
        }
        return false;
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}
