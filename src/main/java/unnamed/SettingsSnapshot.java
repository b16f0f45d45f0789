/*
 * Holds a snapshot of settings read from bytes and compares two snapshots field by field.
 * deserialize fills this instance from a Java object stream in one fixed order, so the writer must
 * send the same sequence of strings, a date, ints and booleans. The alias and the two filter maps
 * are present only when their flags are true. The rights and role texts are also parsed into maps.
 * equals checks every field except those two maps, which are covered by their texts.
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

public final class SettingsSnapshot {
    String serverHost;
    private String appName;
    private String userName;
    private String sessionKey;
    private Date createTime;
    
    private String machineId;
    private String hostName;
    int versionMajor;
    int versionMinor;
    
    private boolean hasAlias;
    private String alias;
    
    private int mode;
    private boolean hasFilters;
    private HashMapKeyIgnoreCase filterMap;
    private HashMapKeyIgnoreCase filterAliasMap;
    
    boolean autoLogin;
    boolean secure;
    boolean useProxy;
    boolean debugMode;
    boolean cacheEnabled;
    
    private String protocol;
    int timeout;
    private int port;
    private int threadCount;
    String encoding;
    String serverPath = "";
    
    private int poolSize = 0;
    
    private boolean strictMode = false;
    
    HashMap rightsMap = null;
    private String rightsText = "";
    
    HashMap roleMap = null;
    private String roleText = "";
    

    SettingsSnapshot()
    {
    	
    }
    
	public final boolean deserialize(byte[] data)
	{
		try
		{
			SettingsSnapshot c = this;
			boolean ret = false;
			ByteArrayInputStream bais = null;
			ObjectInputStream ois = null;
			try
			{
				bais = new ByteArrayInputStream(data);
				// The ObjectInputStream constructor reads a serialization stream header first, so
				// data must begin with one or an IOException follows.
				ois = new ObjectInputStream(bais);
				try
				{
					c.serverHost = ois.readUTF();
					c.appName = ois.readUTF();
					c.userName = ois.readUTF();
					c.sessionKey = ois.readUTF();
					c.createTime = SerializeUtil.readJavaUtilDate(ois);

					c.machineId = ois.readUTF();
					c.hostName = ois.readUTF();
					c.versionMajor = ois.readInt();
					c.versionMinor = ois.readInt();
					c.hasAlias = ois.readBoolean();
					// The alias is in the stream only when the flag before it is true; otherwise
					// alias keeps its earlier value.
					if (c.hasAlias) {
						c.alias = ois.readUTF();
					}
					c.mode = ois.readInt();
					c.hasFilters = ois.readBoolean();
					if (c.hasFilters) {
						c.filterMap = SerializeUtil.readObjectHashMapIgnoreCaseI(ois);
						c.filterAliasMap = SerializeUtil.readObjectHashMapIgnoreCaseI(ois);
					}

					c.autoLogin = ois.readBoolean();
					c.secure = ois.readBoolean();
					c.useProxy = ois.readBoolean();
					c.debugMode = ois.readBoolean();

					c.protocol = ois.readUTF();
					c.timeout = ois.readInt();
					c.port = ois.readInt();
					// A stored port of 0 falls back to 38888.
					if (c.port == 0) {
						c.port = 38888;
					}
					c.threadCount = ois.readInt();
					// A thread count of zero or less becomes 2.
					if (c.threadCount <= 0) {
						c.threadCount = 2;
					}
					c.encoding = ois.readUTF();
					c.serverPath = ois.readUTF();
					
					c.poolSize = ois.readInt();
					c.cacheEnabled = ois.readBoolean();
					
					c.rightsText = ois.readUTF();
					c.rightsMap = parseIntMap(c.rightsText);
					
					c.roleText = ois.readUTF();
					c.roleMap = parseIntMap(c.roleText);
					
					c.strictMode = ois.readBoolean();
					// A trailing int and boolean are read and discarded.
					ois.readInt();
					ois.readBoolean();

					ret = true;
				}
				catch (EOFException e)
				{
					// Running out of data counts as success: fields read so far hold new values,
					// and the rest keep their earlier ones.
					ret = true;
				}
				finally
				{
					if (ois != null) {
						ois.close();
					}
				}
			}
			catch (IOException e)
			{
				throw e;
			}
			// This is reached only with true, since other failures leave through the throw.
			return ret;
		}
		catch (Throwable t)
		{
			// Checked exceptions such as IOException pass through unchanged.
			throw sneakyThrow(t);
		}
	}
	
	private static HashMap parseIntMap(String s)
	{
		HashMap ret = null;
		boolean ok = true;
		// Null or blank text gives null, not an empty map.
		if (StringUtil.isBlankOrNull(s)) {
			ok = false;
		}
		if (ok)
		{
			ret = new HashMap();
		
			// Parses "name:number" pairs split on ';'; for example "a:1;b:2" gives {A=1, B=2}. A
			// repeated name keeps the last number, and an entry without ':' throws
			// ArrayIndexOutOfBoundsException.
			String[] sv = s.split(";");
			for (String t : sv)
			{
				String[] x = t.split(":");
				ret.put(x[0].toUpperCase(), VariantConvertor.toInt(x[1]));
			}
		}
		return ret;
	}
	
	@Override
	public final boolean equals(Object obj)
	{
		boolean ok = true;
		if (obj == null) {
			ok = false;
		}
		if (ok)
		{
			ok = obj instanceof SettingsSnapshot;
		}
		if (ok)
		{
			SettingsSnapshot c = (SettingsSnapshot)obj;
			// String fields and createTime are compared by calling equals on this instance's
			// values, so a null there throws NullPointerException.
			ok = serverHost.equals(c.serverHost);
			if (ok) {
				ok = appName.equals(c.appName);
			}
			if (ok) {
				ok = userName.equals(c.userName);
			}
			if (ok) {
				ok = sessionKey.equals(c.sessionKey);
			}
			if (ok) {
				ok = createTime.equals(c.createTime);
			}
			if (ok) {
				ok = machineId.equals(c.machineId);
			}
			if (ok) {
				ok = hostName.equals(c.hostName);
			}
			if (ok) {
				ok = versionMajor == c.versionMajor;
			}
			if (ok) {
				ok = versionMinor == c.versionMinor;
			}
			if (ok) {
				ok = hasAlias == c.hasAlias;
			}
			// alias is compared only when both sides have one, since hasAlias has already been
			// found equal.
			if ((ok) && (hasAlias)) {
				ok = alias.equals(c.alias);
			}
			if (ok) {
				ok = mode == c.mode;
			}
			if (ok) {
				ok = hasFilters == c.hasFilters;
			}
			// The filter maps are compared with ObjectUtils.equals, which allows nulls, and only
			// when filters are present.
			if ((ok) && (hasFilters))
			{
				ok = ObjectUtils.equals(filterMap, c.filterMap);
				if (ok) {
					ok = ObjectUtils.equals(filterAliasMap, c.filterAliasMap);
				}
			}
			if (ok) {
				ok = autoLogin == c.autoLogin;
			}
			if (ok) {
				ok = secure == c.secure;
			}
			if (ok) {
				ok = useProxy == c.useProxy;
			}
			if (ok) {
				ok = debugMode == c.debugMode;
			}
			if (ok) {
				ok = protocol.equals(c.protocol);
			}
			if (ok) {
				ok = timeout == c.timeout;
			}
			if (ok) {
				ok = port == c.port;
			}
			if (ok) {
				ok = threadCount == c.threadCount;
			}
			if (ok) {
				ok = encoding.equals(c.encoding);
			}
			if (ok) {
				ok = serverPath.equals(c.serverPath);
			}
			if (ok) {
				ok = poolSize == c.poolSize;
			}
			if (ok) {
				ok = cacheEnabled == c.cacheEnabled;
			}
			if (ok) {
				ok = rightsText.equals(c.rightsText);
			}
			if (ok) {
				ok = roleText.equals(c.roleText);
			}
			if (ok) {
				ok = strictMode == c.strictMode;
			}
			return ok;
		}
		return false;
	}

	// 不声明地重新抛出受检异常
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
