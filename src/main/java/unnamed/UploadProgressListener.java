/*
 * Stores upload progress as a whole-number percentage in the shared FileUploadTemplate.STATUS map,
 * under the key given at construction.
 */
package unnamed;

import com.vellelia.myerp.mid.web.util.FileUploadTemplate;

/**
 * 上传文件进度条
 */
public final class UploadProgressListener implements org.apache.commons.fileupload.ProgressListener {

	private String statusKey;

	public UploadProgressListener(FileUploadTemplate template, String key) {
		this.statusKey = key;
	}

	public final void update(long pBytesRead, long pContentLength, int pItems) {
		try {
			// The long division happens before the conversion to double, so 150 of 400 bytes
			// stores 37.0, not 37.5. A zero content length throws ArithmeticException, which the
			// outer catch prints.
			double progress = pBytesRead * 100 / pContentLength;
			Double x = Double.valueOf(progress);
			Double y = (Double) FileUploadTemplate.STATUS.get(statusKey);
			if (x != y) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			FileUploadTemplate.STATUS.put(statusKey, progress);
		} catch (Throwable e) {
			System.err.print(e.getMessage());
		}
	}
}
