/*
 * Worker thread that downloads a file in 64 KiB parts into a preallocated buffer. Each round
 * claims the first unclaimed part under the lock of the flags array, which several such threads
 * can share. It then requests that part from the server with up to five attempts, copies the bytes
 * into place, and bumps the progress counter for the listener. The thread ends when no unclaimed
 * part remains.
 */
package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.start.IStartUIMessage;

final class FilePartDownloader2 extends Thread {
	private boolean[] flags;
	private int partCount;
	private String fileKey;
	private String fileName;
	private int fileSize;
	private byte[] buffer;
	private IStartUIMessage listener;
    private RefParameter progress;

	FilePartDownloader2(boolean[] flags, int partCount, String fileKey, String fileName, int fileSize,
			byte[] buffer, IStartUIMessage listener, RefParameter counter) {
		this.flags = flags;
		this.partCount = partCount;
		this.fileKey = fileKey;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.buffer = buffer;
		this.listener = listener;
		this.progress = counter;
	}
	
	public final void run() {
		while(true) {
			int i = 0;
			int c = 0;
			synchronized(this.flags) {
				for(i = 0; i < this.partCount; i++) {
					if(!this.flags[i]) {
						this.flags[i] = true;
						break;
					}
				}
			}
			if(i >= this.partCount) {
				break;
			}
			while(c++ < 5) {
				Request request = null;
				try {
					request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.FileDownloadPart, App.getLocalGlobalEnv());
					request.addPara(0, this.fileKey);
					request.addPara(1, this.fileName);
					// Part i starts at i×65536, and the last part may be shorter. With fileSize
					// 150000 and three parts, part 2 starts at 131072 and asks for 18928 bytes.
					int index = i<<16;
					request.addPara(2, index);
					int pieceSize = Math.min(65536, this.fileSize - index);
					request.addPara(3, pieceSize);
					request.addReturnArray();
					request.request();
					if(request.isServerResponse()) {
						byte[] part = (byte[]) request.getReturnValue();
						// The bytes are copied to the part's own offset, so the buffer must hold
						// at least index plus the returned length.
						System.arraycopy(part, 0, this.buffer, index, part.length);
						if(null != this.listener) {
							this.progress.refValue = (Integer) this.progress.refValue + 1;
							this.listener.downloadFile(this.fileName, this.partCount, (Integer) this.progress.refValue);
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
