package com.vellelia.myerp.soa;

import com.vellelia.myerp.cloud.EhcacheDataCache;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IDataCache;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.soa.ed.Task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Client of the cloud server. Every ICloudProvider call is one request: the method name and
 * arguments go out as a serialized Object[]; the reply is the serialized result, or the Throwable
 * the server raised, which is thrown here. Subclasses supply the transport (ICloudRequest).
 */
public abstract class AbstractCloudProvider implements ICloudProvider {
	protected URL url;
	protected String host;
	protected int port;

	public AbstractCloudProvider(String url) throws Throwable {
		this.url = new URL(url);
		this.host = this.url.getHost();
		this.port = this.url.getPort();
	}

	public AbstractCloudProvider(String host, int port) {
		this.host = host;
		this.port = port;
	}

	protected abstract ICloudRequest createCloudRequest(URL remoteUrl) throws Throwable;

	public abstract ICloudRequest getCloudRequest() throws Throwable;

	public static IDataCache getDataCache() {
		return getDataCache(true);
	}

	/**
	 * The data cache configured as "intf.IDataCache". Without one, the local EhcacheDataCache when
	 * useLocal is true, else null.
	 */
	public static IDataCache getDataCache(boolean useLocal) {
		IDataCache cache = Factories.createDateCache(null);
		if (cache == null && useLocal) {
			cache = Factories.createDateCache(new EhcacheDataCache());
		}
		return cache;
	}

	protected Object invoke(String method, Object... args) throws Throwable {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		Object[] call = new Object[args.length + 1];
		call[0] = method;
		System.arraycopy(args, 0, call, 1, args.length);
		oos.writeObject(call);
		oos.close();

		ICloudRequest request = getCloudRequest();
		try {
			request.setSendValue(bos.toByteArray());
			request.request();
			byte[] reply = request.getReturnValue();
			if (reply == null || reply.length == 0) {
				return null;
			}
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(reply));
			Object result;
			try {
				result = ois.readObject();
			} finally {
				ois.close();
			}
			if (result instanceof Throwable) {
				throw (Throwable) result;
			}
			return result;
		} finally {
			request.close();
		}
	}

	public Object evaluateExp(String exps, Map<String, Object> params) throws Throwable {
		return invoke("evaluateExp", exps, params);
	}

	public void setEnv(String group, String key, Env env) throws Throwable {
		invoke("setEnv", group, key, env);
	}

	public Env getEnv(String group, String key) throws Throwable {
		return (Env) invoke("getEnv", group, key);
	}

	public Env delEnv(String group, String key) throws Throwable {
		return (Env) invoke("delEnv", group, key);
	}

	public void setOneRow(String tabName, String rowKey, Map aMap) throws Throwable {
		invoke("setOneRow", tabName, rowKey, aMap);
	}

	public Object getOneRow(String tabName, String rowKey) throws Throwable {
		return invoke("getOneRow", tabName, rowKey);
	}

	public Object delOneRow(String tabName, String rowKey) throws Throwable {
		return invoke("delOneRow", tabName, rowKey);
	}

	public void setData(String group, String key, String field, String subKey, Object data) throws Throwable {
		invoke("setData", group, key, field, subKey, data);
	}

	public Object getData(String group, String key, String field, String subKey) throws Throwable {
		return invoke("getData", group, key, field, subKey);
	}

	public Object delData(String group, String key, String field, String subKey) throws Throwable {
		return invoke("delData", group, key, field, subKey);
	}

	public void setData(String group, Map<String, Map<String, Map<String, byte[]>>> data) throws Throwable {
		invoke("setData", group, data);
	}

	public Map<?, ?> getData(String group, Map<String, Map<String, String[]>> query) throws Throwable {
		return (Map<?, ?>) invoke("getData", group, query);
	}

	public List<Object> getData(String group, String[] rowKeys, String[] fields, String[] qrys) throws Throwable {
		return (List<Object>) invoke("getData", group, rowKeys, fields, qrys);
	}

	public List<Object> delData(String group, String[] rowKeys, String[] fields, String[] qrys) throws Throwable {
		return (List<Object>) invoke("delData", group, rowKeys, fields, qrys);
	}

	public List<String> findRowKey(String group, String[] fields, String[] condKeys, Object[] condOperators) throws Throwable {
		return (List<String>) invoke("findRowKey", group, fields, condKeys, condOperators);
	}

	public void setCache(String key, Object obj) throws Throwable {
		invoke("setCache", key, obj);
	}

	public Object getCache(String key) throws Throwable {
		return invoke("getCache", key);
	}

	public Object delCache(String key) throws Throwable {
		return invoke("delCache", key);
	}

	public void setLocalCache(String group, String key, Object obj) throws Throwable {
		invoke("setLocalCache", group, key, obj);
	}

	public Object getLocalCache(String group, String key) throws Throwable {
		return invoke("getLocalCache", group, key);
	}

	public Object delLocalCache(String group, String key) throws Throwable {
		return invoke("delLocalCache", group, key);
	}

	public boolean isKeyInLocalCache(String group, String key) throws Throwable {
		return Boolean.TRUE.equals(invoke("isKeyInLocalCache", group, key));
	}

	public void saveFile(Env env, String dfsPath, byte[] bytes) throws Throwable {
		invoke("saveFile", env, dfsPath, bytes);
	}

	public byte[] loadFile(Env env, String dfsPath) throws Throwable {
		return (byte[]) invoke("loadFile", env, dfsPath);
	}

	/**
	 * The stream is read whole and sent as bytes.
	 */
	public void saveLargeFile(InputStream input) throws Throwable {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = input.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		invoke("saveLargeFile", (Object) bos.toByteArray());
	}

	public byte[] delFile(Env env, String dfsPath) throws Throwable {
		return (byte[]) invoke("delFile", env, dfsPath);
	}

	public void copyFile(Env env, String srcDfsPath, String destDfsPath) throws Throwable {
		invoke("copyFile", env, srcDfsPath, destDfsPath);
	}

	public byte[] getFilenameList(Env env, String dfsPath) throws Throwable {
		return (byte[]) invoke("getFilenameList", env, dfsPath);
	}

	public void setMessage4SameSubject(Env env, String subject, List<Task> msg) throws Throwable {
		invoke("setMessage4SameSubject", env, subject, msg);
	}

	public void setMessage(Env env, String subject, Task msg) throws Throwable {
		invoke("setMessage", env, subject, msg);
	}

	public Task getMessage(Env env, String subject) throws Throwable {
		return (Task) invoke("getMessage", env, subject);
	}

	public Task delMessage(Env env, String subject) throws Throwable {
		return (Task) invoke("delMessage", env, subject);
	}
}
