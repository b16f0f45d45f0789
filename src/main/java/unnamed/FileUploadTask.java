/*
 * Uploads one chunk of a local file as a worker thread. After the shared start latch opens, the
 * task reads the chunk's bytes at its offset and length and sends them, with the target key, name,
 * chunk id, offset, length and total size, to the file bank. An optional server name redirects the
 * request. The task then marks the chunk done, publishes a percentage variable, optionally
 * re-evaluates a UI expression and rewrites the shared progress file. The ready latch is counted
 * down in finally, so the coordinator is released even if this chunk fails.
 */
package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.VarFacade;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.exception.BKException;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public final class FileUploadTask implements Runnable {

	private CountDownLatch startedSignal;

	private CountDownLatch readyCountDown;

	private Env environment;

	private String serverName;

	private FileChunk fileSegment;

	private String targetFileKey;

	private String targetFileName;

	private long fileSize;

	private String localFilePath;

	private File progressFile;

	private ProgressRecord progressRecord;

	private IBillViewer billViewer;

	private String progressUIExp;

	private int fileSegmentSize;
	
	/**
	 * 线程任务: 上传文件片段
	 * 
	 * @param serverName
	 *            服务器名称, 为空时代表上传到当前服务器
	 * @param localFilePath
	 *            本地文件路径
	 * @param fileSegment
	 *            文件分段
	 * @param targetFileKey
	 *            目标文件主键
	 * @param targetFileName
	 *            目标文件名称
	 * @param fileSize
	 *            文件大小
	 */
	public FileUploadTask(CountDownLatch startedSignal, Env environment, String serverName, String localFilePath,
			FileChunk fileSegment, String targetFileKey, String targetFileName, long fileSize,
			IBillViewer billViewer, int fileSegmentSize, CountDownLatch readyCountDown, String progressUIExp,
			File progressFile, ProgressRecord progressRecord) {
		this.startedSignal = startedSignal;
		this.environment = environment;
		this.serverName = serverName;
		this.localFilePath = localFilePath;
		this.fileSegment = fileSegment;
		this.targetFileKey = targetFileKey;
		this.targetFileName = targetFileName;
		this.fileSize = fileSize;
		this.billViewer = billViewer;
		this.fileSegmentSize = fileSegmentSize;
		this.readyCountDown = readyCountDown;
		this.progressUIExp = progressUIExp;
		this.progressFile = progressFile;
		this.progressRecord = progressRecord;
	}

	@Override
	public final void run() {
		try {
			// Waits until the coordinator releases all tasks together.
			this.startedSignal.await();

			Request request = new Request(MidClassName.BKMSYSBASE_SYSFILEBANK, MidMethodName.FileUpload, this.environment);

			// A null or empty server name leaves the request on its default server.
			if (this.serverName != null && this.serverName.length() > 0) {
				request.setServer(this.serverName);
			}
			
			// Reads only this chunk's length of bytes, starting at its offset in the local file.
			byte[] data = FileUtil.readFile(localFilePath, fileSegment.offset, 0, fileSegment.length);

			request.addPara(0, this.targetFileKey);
			request.addPara(1, this.targetFileName);
			request.addPara(2, data);
			// The chunk id is sent as a string with an "ID:" prefix.
			request.addPara(3, "ID:" + this.fileSegment.id);
			request.addPara(4, fileSegment.offset);
			request.addPara(5, fileSegment.length);
			request.addPara(6, this.fileSize);
			request.addPara(7, true);

			// Unlike the download task, the chunk is marked done once request() returns, without
			// checking for a server response.
			request.request();

			// 设置为完成状态(1:已传/下载)
			this.fileSegment.done = 1;

			// 通知UI层进行进度提示
			if (this.billViewer != null) {
				// This task has not counted down yet, so the value lags by one chunk. For example,
				// with 4 chunks and this the first to finish, the count is 4 and the value is (4 -
				// 4) * 100 / 4 = 0.
				try {
					// 更新进度信息
					long percent = (fileSegmentSize - readyCountDown.getCount()) * 100L / fileSegmentSize;
					// Stored under the target file name plus "_PER".
					VarFacade.addVariable(environment, targetFileName + "_PER", percent);

					// 强迫UI进行刷新
					if (this.progressUIExp != null) {
						this.billViewer.evaluateUIExp(this.progressUIExp);
					}
				} catch (Throwable ex) {
					// UI errors are logged and do not fail the upload.
					DebugUtil.error(ex);
				}
			}			

			// Writers sharing the same File instance take turns overwriting the progress file with
			// the serialized record.
			synchronized (this.progressFile) {
				FileUtil.writeAccessFile(ByteUtil.toBytes(progressRecord), progressFile);
			}
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		} finally {
			// Runs whether or not the upload succeeded, so the coordinator's wait always ends.
			this.readyCountDown.countDown();
		}
	}
}
