package unnamed;

import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.start.IStartUIMessage;

/**
 * Download worker. Instances sharing the same flags array split the file into 64 KiB chunks and
 * write each into its own place in the shared buffer.
 */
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
			int i;
			// Claiming under the lock on flags means each chunk index is taken by exactly one
			// thread.
			synchronized (this.flags) {
				boolean[] arrayOfBoolean = this.flags;
				for (i = 0; i < this.count; i++) {
					if (!arrayOfBoolean[i]) {
						arrayOfBoolean[i] = true;
						break;
					}
				}
			}

			// No unclaimed chunk is left, so this thread ends.
			if ( i>= this.count) {
				return;
			}

			int j = 0;
			// Up to five attempts, and a success breaks out. A chunk whose attempts all fail stays
			// claimed and is not taken again.
			for (; j < 5; j++) {
				try {
					Request localRequest = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.FileDownloadPart, this.env);

					localRequest.addPara(0, this.billKey);
					localRequest.addPara(1, this.fileName);
					// Chunk i starts at i*65536. For example, chunk 2 of a 150000-byte file starts
					// at 131072 and asks for min(65536, 18928) = 18928 bytes.
					localRequest.addPara(2, Integer.valueOf(i << 16));
					localRequest.addPara(3, Integer.valueOf(Math.min(65536, this.fileSize - (i << 16))));
					localRequest.addReturnArray();

					localRequest.request();
					if (localRequest.isServerResponse()) {
						byte[] arrayOfByte = (byte[]) localRequest.getReturnValue();
						System.arraycopy(arrayOfByte, 0, this.buffer, i << 16, arrayOfByte.length);
						if (this.listener != null) {
							this.refParameter.refValue = Integer.valueOf(1 + ((Integer) this.refParameter.refValue).intValue());
							this.listener.downloadFile(this.fileName, this.count,
									((Integer) this.refParameter.refValue).intValue());
						}
						break;
					}
				} catch (Throwable localThrowable) {
					localThrowable.printStackTrace();
				}
			}
		}
	}
}
