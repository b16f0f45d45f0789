/*
 * Server settings rebuilt from a byte array written with Java object streams. deserialize reads
 * the fields in a fixed order, reading some only when a preceding flag is true, and substitutes
 * fixed values for a zero port and a non-positive pool size. It also turns two 'name:number;...'
 * texts into maps. equals compares the stored fields but skips the proxy host and the data-source
 * maps when their flags are off.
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

/**
 * 可从字节数组反序列化的服务器配置.
 */
public final class ServerConfig4 {

	String code = null;
	private String alias = null;
	private String path = null;
	private String domain = null;
	private Date createTime = null;
	private String version = null;
	private String provider = null;
	int maxConnections = 0;
	int timeout = 0;
	private boolean useProxy = false;
	private String proxyHost = null;
	private int retryCount = 0;
	private boolean useDataSource = false;
	private HashMapKeyIgnoreCase aliasMap = null;
	private HashMapKeyIgnoreCase hostMap = null;
	boolean secure = false;
	boolean compressed = false;
	boolean debug = false;
	boolean enabled = false;
	boolean cacheEnabled = false;
	private String remoteAddress = null;
	int mode = 0;
	private int serverPort = 0;
	private int poolSize = 0;
	String loginMode = null;
	/**
	 * Starts as an empty string rather than null because equals calls equals on it directly;
	 * readUTF never returns null either.
	 */
	String sessionToken = "";
	private int sequence = 0;
	private boolean tracing = false;
	HashMap paramMap = null;
	/**
	 * Also compared with a direct equals call, as is headersText, so both are kept non-null.
	 */
	private String paramsText = "";
	HashMap headerMap = null;
	private String headersText = "";

	ServerConfig4() {
	}

	
	/**
	 * 反序列化方法
	 * 
	 * @param bytes
	 * @return boolean 读取完成或数据提前结束时返回 true，其他读取错误时抛出 IOException
	 */
	public final boolean deserialize(byte[] bytes){
		boolean result;
		// Reads must follow the writer's order exactly, since one misplaced read shifts every
		// later field. A failure while building the stream, such as a missing header, falls
		// outside the inner try and is rethrown unchecked.
		try {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
			
			//将先前使用的ObjectOutputStream写入的对象/基本数据从某个输入流中读取回来
			ObjectInputStream in = new ObjectInputStream(byteStream);

			try{
				
				this.code = in.readUTF();
				this.alias = in.readUTF();
				this.path = in.readUTF();
				this.domain = in.readUTF();
				this.createTime = SerializeUtil.readJavaUtilDate(in);
				this.version = in.readUTF();
				this.provider = in.readUTF();
				this.maxConnections = in.readInt();
				this.timeout = in.readInt();
				this.useProxy = in.readBoolean();
				// proxyHost is in the data only when the flag is true; otherwise the field keeps
				// its earlier value.
				if (this.useProxy) {
					this.proxyHost = in.readUTF();
				}
				this.retryCount = in.readInt();
				this.useDataSource = in.readBoolean();
				// Both maps are stored only when this flag is true, and always as a pair.
				if (this.useDataSource) {
					//读取哈希表（将键(key)映射到值(value)的对象） 
					this.aliasMap = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
					this.hostMap = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
				}
				this.secure = in.readBoolean();
				this.compressed = in.readBoolean();
				this.debug = in.readBoolean();
				this.enabled = in.readBoolean();
				this.remoteAddress = in.readUTF();
				this.mode = in.readInt();
				this.serverPort = in.readInt();
				// A stored 0 is replaced by 38888; any other value is kept.
				if (this.serverPort == 0)
					this.serverPort = 38888;
				this.poolSize = in.readInt();
				// Zero or negative values, for example -1, become 2.
				if (this.poolSize <= 0)
					this.poolSize = 2;
				this.loginMode = in.readUTF();
				this.sessionToken = in.readUTF();
				this.sequence = in.readInt();
				this.cacheEnabled = in.readBoolean();
				this.paramsText = in.readUTF();
				this.paramMap = parseMap(this.paramsText);
				this.headersText = in.readUTF();
				this.headerMap = parseMap(this.headersText);
				this.tracing = in.readBoolean();
				
				//跳过未使用的字段
				in.readInt();
				in.readBoolean();
			} catch (EOFException e) {
				// Data ending early still counts as success; every field not yet read keeps its
				// earlier value.
				return true;
			} finally {
				// This runs on the early return too, so the stream is closed on every path out of
				// the inner try.
				in.close();
				
			}
			result = true;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
		return result;
	}

	/**
	 * Splits on ';' into entries and each entry on ':'; for 'a:1;b:2' the result is {A=1, B=2}.
	 * Keys are upper-cased, so 'a:1;A:5' leaves A=5. An entry without ':' throws
	 * ArrayIndexOutOfBoundsException. Blank or null text gives null.
	 */
	private static HashMap parseMap(String text) {
		HashMap result = null;
		if (!StringUtil.isBlankOrNull(text)) {
			result = new HashMap();
			String[] entries = text.split(";");
			int i = entries.length;

			for (int j = 0; j < i; j++) {
				String entry = entries[j];
				String[] pair = entry.split(":");
				result.put(pair[0].toUpperCase(), Integer.valueOf(VariantConvertor.toInt(pair[1])));
			}
		}
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		boolean equal;
		if ((obj == null) || (!(obj instanceof ServerConfig4))) {
			equal = false;
		} else {
			ServerConfig4 other = (ServerConfig4) obj;
			equal = (ObjectUtils.equals(this.code, other.code)) && (ObjectUtils.equals(this.alias, other.alias)) && (ObjectUtils.equals(this.path, other.path))
					&& (ObjectUtils.equals(this.domain, other.domain)) && (ObjectUtils.equals(this.createTime, other.createTime))
					&& (ObjectUtils.equals(this.version, other.version)) && (ObjectUtils.equals(this.provider, other.provider))
					&& (this.maxConnections == other.maxConnections)
					&& (this.timeout == other.timeout)
					&& (this.useProxy == other.useProxy) && ((!this.useProxy) || (ObjectUtils.equals(this.proxyHost, other.proxyHost)))
					&& (this.retryCount == other.retryCount)
					&& (this.useDataSource == other.useDataSource)
					&& ((!this.useDataSource)
							|| ((ObjectUtils.equals(this.aliasMap, other.aliasMap)) && (ObjectUtils
									.equals(this.hostMap, other.hostMap))))
					&& (this.secure == other.secure) && (this.compressed == other.compressed)
					&& (this.debug == other.debug) && (this.enabled == other.enabled)
					&& (ObjectUtils.equals(this.remoteAddress, other.remoteAddress)) && (this.mode == other.mode)
					&& (this.serverPort == other.serverPort)
					&& (this.poolSize == other.poolSize)
					&& (ObjectUtils.equals(this.loginMode, other.loginMode))
					&& (this.sessionToken.equals(other.sessionToken))
					&& (this.sequence == other.sequence)
					&& (this.cacheEnabled == other.cacheEnabled)
					&& (this.paramsText.equals(other.paramsText))
					&& (this.headersText.equals(other.headersText)) && (this.tracing == other.tracing);
		}
		return equal;
	}

	@Override
	public final int hashCode() {
		// Uses only code, alias, path and serverPort, all of which equals also compares, so equal
		// configs hash alike; ObjectUtils.hashCode gives 0 for null.
		int h = ObjectUtils.hashCode(this.code);
		h = 31 * h + ObjectUtils.hashCode(this.alias);
		h = 31 * h + ObjectUtils.hashCode(this.path);
		return 31 * h + this.serverPort;
	}

	//在不声明受检异常的情况下抛出它
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
