/*
 * HTTP variant of the cloud client: every request object posts the bytes set by setSendValue to
 * the provider URL and keeps the response bytes for getReturnValue. HttpCloudRequest builds on the
 * shared Request machinery and plugs in CloudRequestImpl through createImpl. That inner class
 * supplies the URL and the POST body, and its request() stores the reply in the outer request's
 * receive field. Large-file storage is not supported over this transport and always throws.
 */
package com.vellelia.myerp.soa;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 使用HTTP协议的客户端通讯类
 */
public class CloudProviderClientHttp extends AbstractCloudProvider {

	public CloudProviderClientHttp(String url) throws Throwable {
		super(url);
	}
	
	public CloudProviderClientHttp(String host,int port) {
		super(host, port);
	}

	@Override
	protected ICloudRequest createCloudRequest(URL remoteUrl) throws Throwable {
		// remoteUrl must be non-null, because the HttpCloudRequest constructor dereferences it.
		return new HttpCloudRequest(remoteUrl);
	}

	@Override
	public ICloudRequest getCloudRequest() throws Throwable {
		return createCloudRequest(url);
	}
	
	class HttpCloudRequest  extends Request implements ICloudRequest {

		private String url;
		private byte[] send;
		private byte[] receive;

		
		@Override
		public void saveLargeFile(Env env, String[] dfsPath, InputStream[] input, long[] size) throws Throwable {
			// Both large-file overloads always throw, so large files need the socket client
			// instead.
			throw new Throwable("云梯HTTP协议的大文件存储未实现");
		}

		@Override
		public void saveLargeFile(Env env, String dfsPath, InputStream input, long size) throws Throwable {
			throw new Throwable("云梯HTTP协议的大文件存储未实现");
		}
		
		HttpCloudRequest(URL remoteUrl) throws Throwable {
			// The URL is turned into a string through toURI, which throws for a URL that is not a
			// valid URI.
			this.url = remoteUrl.toURI().toString();
		}
		
		@Override
		protected void createImpl() {
			// Installs CloudRequestImpl only when no implementation is set yet, so one set earlier
			// is kept; after close() clears it, this installs a fresh one.
			if (this.requestImpl == null) {
				//如果没有为该项目定义requestProxyImpl，则使用默认的处理类。
				this.requestImpl = new CloudRequestImpl();//默认调用RequestImpl得类
			} 
		}
		
		@Override
		public void setSendValue(byte[] bytes) {
			this.send = bytes;
		}
		
		@Override
		public byte[] getReturnValue() {
			if (this.receive == null)
				return null;
			return this.receive;
		}
		

		class CloudRequestImpl extends RequestImpl {
			@Override
			protected String getURL() {
				return HttpCloudRequest.this.url;
			}

			@Override
			protected InputStream getResponse(HttpURLConnection cnn, byte[] sendBytes) throws Throwable {

				OutputStream os = null;
				try {
					cnn.setRequestMethod("POST");
					cnn.setDoOutput(true);
					cnn.setDoInput(true);

					cnn.setRequestProperty("X-Requested-With", "CloudRequest");
					cnn.setRequestProperty("X-Yigo-Version", "Yigo");
					cnn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
					// Content-length matches the body written below; a null sendBytes still
					// produces a POST, with an empty body and length 0.
					cnn.setRequestProperty("Content-type", "multipart/mixed");

					if (sendBytes != null) {
						cnn.setRequestProperty("Content-length", Integer.toString(sendBytes.length));
					} else {
						cnn.setRequestProperty("Content-length", "0");
					}
					os = cnn.getOutputStream();
					if (sendBytes != null) {
						os.write(sendBytes);
					} else {
						os.write(new byte[0]);
					}
					os.flush();
					// The response stream is taken only after the body is flushed; the output
					// stream is closed in finally even if that step fails, and close errors are
					// only printed.
					return cnn.getInputStream();
				} finally {
					if (os != null)
						try {
							os.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
				}
			}

			@Override
			public void request() {
				HttpURLConnection conn = null;
				try {
					DebugUtil.debug("http.connecting:" + HttpCloudRequest.this.url);
					conn = this.getConnection();

					// getResponseBytes reads the reply through getResponse above; any failure,
					// checked or not, is rethrown as a RuntimeException that keeps the cause, and
					// the connection is disconnected in every case.
					HttpCloudRequest.this.receive = getResponseBytes(conn, HttpCloudRequest.this.send);
				} catch (Throwable e) {
					throw new RuntimeException("中间层Proxy处理发生异常", e);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}


		@Override
		public void close() {
			this.send = null;
			this.receive = null;
			// Clearing requestImpl releases the inner implementation along with both buffers.
			this.requestImpl = null;
		}
		
	}

}
