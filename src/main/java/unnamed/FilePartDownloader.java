/*
 * Downloads one file in 64 KiB chunks into a shared byte buffer, and several of these threads can
 * share one flags array to split the work. Each pass claims the first unclaimed chunk under a lock
 * on flags, requests that byte range from the server, copies the reply into buffer at the chunk's
 * offset and reports progress. The thread ends once no unclaimed chunk remains.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.start.IStartUIMessage;

public final class FilePartDownloader extends Thread {
	private boolean[] flags;
	private int count;
	private Env env;
	private String billKey;
	private String fileName;
	private int fileSize;
	private byte[] buffer;
	private IStartUIMessage listener;
	private RefParameter refParameter;

	public FilePartDownloader(boolean[] flags, int count, Env env, String billKey, String fileName, int fileSize,
			byte[] buffer, IStartUIMessage listener, RefParameter refParameter) {
		this.flags = flags;
		this.count = count;
		this.env = env;
		this.billKey = billKey;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.buffer = buffer;
		this.listener = listener;
		this.refParameter = refParameter;
	}

	public final void run() {
		while (true) {
			int chunk;
			synchronized (this.flags) {
				for (chunk = 0; chunk < this.count; chunk++) {
					if (!this.flags[chunk]) {
						this.flags[chunk] = true;
						break;
					}
				}
			}

			if ( chunk>= this.count) {
				return;
			}

			int attempt = 0;
			// Up to five attempts per chunk. A thrown error is printed and retried, and a reply
			// that is not a server response also moves on to the next attempt. The flag stays set
			// either way, so no thread claims that chunk again.
			for (; attempt < 5; attempt++) {
				try {
					Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.FileDownloadPart, this.env);

					request.addPara(0, this.billKey);
					request.addPara(1, this.fileName);
					// Offsets are chunk * 65536; for a 150000-byte file, chunk 2 starts at 131072
					// and its length is min(65536, 18928) = 18928.
					request.addPara(2, Integer.valueOf(chunk << 16));
					request.addPara(3, Integer.valueOf(Math.min(65536, this.fileSize - (chunk << 16))));
					request.addReturnArray();

					request.request();
					if (request.isServerResponse()) {
						byte[] chunkData = (byte[]) request.getReturnValue();
						System.arraycopy(chunkData, 0, this.buffer, chunk << 16, chunkData.length);
						if (this.listener != null) {
							this.refParameter.refValue = Integer.valueOf(1 + ((Integer) this.refParameter.refValue).intValue());
							this.listener.downloadFile(this.fileName, this.count,
									((Integer) this.refParameter.refValue).intValue());
						}
						break;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
}
