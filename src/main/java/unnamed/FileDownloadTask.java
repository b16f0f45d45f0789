/*
 * Downloads one chunk of a server file as a worker thread. Each task waits on a shared start
 * latch, asks the file bank for the bytes at the chunk's offset and length, and writes them into
 * the shared local file. It then marks the chunk done, publishes a percentage variable, optionally
 * re-evaluates a UI expression and rewrites the shared progress file. The ready latch is counted
 * down in finally, so a coordinator awaiting it is released even when this chunk fails.
 */
package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.VarFacade;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.io.FileAccess;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.exception.BKException;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public final class FileDownloadTask implements Runnable {

	private CountDownLatch startedSignal;

	private CountDownLatch readyCountDown;

	private Env environment;

	private String signatureKey;

	private String fileName;

	private FileChunk fileSegment;

	private File localFile;

	private File progressFile;

	private ProgressRecord progressRecord;

	private IBillViewer billViewer;

	private String progressUIExp;

	private int fileSegmentSize;

	/**
	 * 线程任务: 下载文件片段.
	 * 
	 * @param environment
	 *            环境
	 * @param signatureKey
	 *            文件签名
	 * @param fileName
	 *            文件名称
	 * @param fileSegment
	 *            文件分段
	 * @param localFile
	 *            本地文件
	 */
	public FileDownloadTask(CountDownLatch startedSignal, Env environment, String signatureKey, String fileName,
			FileChunk fileSegment, File localFile, IBillViewer billViewer, int fileSegmentSize,
			CountDownLatch readyCountDown, String progressUIExp, File progressFile, ProgressRecord progressRecord) {
		this.startedSignal = startedSignal;
		this.environment = environment;
		this.signatureKey = signatureKey;
		this.fileName = fileName;
		this.fileSegment = fileSegment;
		this.localFile = localFile;
		this.billViewer = billViewer;
		this.fileSegmentSize = fileSegmentSize;
		this.readyCountDown = readyCountDown;
		this.progressUIExp = progressUIExp;
		this.progressFile = progressFile;
		this.progressRecord = progressRecord;
	}

	/**
	 * 开始执行线程任务.
	 */
	@Override
	public final void run() {		
		try {
			// Blocks until the coordinator opens the start latch, which releases every task
			// together; an interrupt here is rethrown through BKException.dealEx.
			this.startedSignal.await();

			Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.FileDownloadPart, this.environment);
			request.addPara(0, signatureKey);
			request.addPara(1, fileName);
			request.addPara(2, fileSegment.offset);
			request.addPara(3, fileSegment.length);
			request.addReturnArray();

			request.request();

			// When the server gives no response, the chunk is not written and stays not done, but
			// progress is still published and saved.
			if (request.isServerResponse()) {
				byte[] buffer = ((byte[]) request.getReturnValue());

				// Tasks given the same File instance take turns here; the lock is on the object,
				// not on the path.
				synchronized (this.localFile) {
					FileAccess low = null;

					try {
						// The file is opened positioned at the chunk offset, so each chunk lands
						// in its own place whatever order the tasks finish in.
						low = new FileAccess(localFile.getAbsolutePath(), fileSegment.offset);
						low.write(buffer, 0, fileSegment.length);
					} finally {
						CloseUtil.close(low);
					}
				}

				// 设置为完成状态(1:已传/下载)
				fileSegment.done = 1;
			}

			if (this.billViewer != null) {
				// The percentage is computed before this task counts down, so it lags by one
				// chunk. For example, with 10 chunks and this the third to finish, the count is 8
				// and the value is (10 - 8) * 100 / 10 = 20.
				try {
					// 更新进度信息
					long per1 = (fileSegmentSize - readyCountDown.getCount()) * 100L / fileSegmentSize;
					// The value is stored under the file name plus "_PER", which the progress UI
					// expression can read.
					VarFacade.addVariable(environment, fileName + "_PER", per1);

					// 强迫UI进行刷新
					if (this.progressUIExp != null) {
						this.billViewer.evaluateUIExp(this.progressUIExp);
					}					
				} catch (Throwable e1) {
					// UI failures are only logged, so a display problem does not fail the
					// download.
					DebugUtil.error(e1);
				}
			}

			// The whole progressRecord is serialized and overwrites the progress file, with tasks
			// sharing the same File object taking turns.
			synchronized (this.progressFile) {
				FileUtil.writeAccessFile(ByteUtil.toBytes(progressRecord), progressFile);
			}
		} catch (Throwable e) {
			// Any failure is converted by BKException.dealEx and thrown to the executing thread
			// after the finally block runs.
			throw BKException.dealEx(e);
		} finally {
			this.readyCountDown.countDown();
		}
	}
}
