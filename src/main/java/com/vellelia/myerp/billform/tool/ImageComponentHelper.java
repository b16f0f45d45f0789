/*
 * Fetches image bytes for a path under the environment's image directory and decodes them. It also
 * lets the user pick a local image, optionally compresses it, and uploads it under a file name
 * that is not yet taken. Both operations go through the platform attachment manager when the
 * factory returns one, and through BKMSysBase file-bank calls otherwise. The file dialog is
 * created once and kept in a static field, so every upload reuses it.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.billform.common.ImageCompress;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IAttachmentMgr;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.exception.BKError;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import unnamed.ExtensionFileFilter;

public class ImageComponentHelper {
	// 平台级文件上传处理接口
	private final static IAttachmentMgr attachmentMgr = Factories.createAttachmentMgr(null);

	/**
	 * Created on the first upload and reused afterwards; its filter, title and mode are set again
	 * on every call.
	 */
	private static FileDialog fileDialog;

	/**
	 * Returns null when no bytes could be obtained or any error other than
	 * IllegalArgumentException occurs; an IllegalArgumentException raised inside the try is
	 * rethrown as a RuntimeException with an unsupported-format message.
	 */
	public static ImageComponentData loadImage(Env env, String fileFingerprint, String filePath) {
		ImageComponentData imageComponentData = null;
		byte[] imageBytes = null;
		BufferedImage image = null;
		boolean downloadOK = false;
		ByteArrayInputStream bais = null;
		try {
			try {
				String absImageFilePath = App.getAbsImagePath(env) + filePath;
				// The path is normalised through FilePathIngoreCase before either branch uses it.
				absImageFilePath = FilePathIngoreCase.getPath(absImageFilePath);

				if (attachmentMgr != null) {
					// This branch ignores fileFingerprint; null bytes make the
					// ByteArrayInputStream constructor throw, which the Throwable catch turns into
					// a null result.
					imageBytes = attachmentMgr.showPicture(env, absImageFilePath);
					bais = new ByteArrayInputStream(imageBytes);
					// ImageIO.read returns null when no registered reader recognises the bytes, so
					// a returned ImageComponentData can hold bytes with a null image.
					image = ImageIO.read(bais);
					downloadOK = true;
				} else {
					boolean isExistFile = false;
					if (BKMSysBase.isExistAbsFile(absImageFilePath, env)) {
						isExistFile = true;
					}

					// 如果不存在绝对路径,则采用相对路径
					if ( !isExistFile) {
						// When the absolute file is missing, the original relative filePath is
						// passed to the file bank together with the fingerprint.
						absImageFilePath = filePath;
					}

					if (isExistFile) {
						imageBytes = BKMSysBase.downLoadAbsFile(absImageFilePath, false, env);
					} else {
						imageBytes = BKMSysBase.SysFileBank_FileDownload(fileFingerprint, absImageFilePath, env, false);
					}
					// Null or zero-length bytes count as a failed download, so null is returned.
					if (imageBytes == null || imageBytes.length == 0) {
						downloadOK = false;
					} else {
						bais = new ByteArrayInputStream(imageBytes);
						image = ImageIO.read(bais);
						downloadOK = true;
					}
				}
			} catch (IllegalArgumentException e) {
				throw new RuntimeException("不支持的图片格式", e);
			} catch (Throwable e) {
				// 下载或读取失败时视为未加载
				downloadOK = false;
			}
		} finally {
			// Runs after both success and failure; bais is still null if the failure came before
			// the stream was built.
			CloseUtil.close(bais);
		}

		if (downloadOK) {
			imageComponentData = new ImageComponentData();
			imageComponentData.imageBytes = imageBytes;
			imageComponentData.image = image;
		}

		return imageComponentData;
	}

	/**
	 * 通过本地路径上传到app的图片文件,(API方法)
	 * 
	 * @param bv 单据视图
	 * @param reverseExtName 以":"分隔的过滤器描述、对话框标题和以"|"分隔的扩展名列表
	 * @param filePath 图片目录下的子目录
	 * @param fileSize 不压缩时允许的最大字节数
	 * @param width 压缩后的宽度, -1表示不压缩
	 * @param height 压缩后的高度, -1表示不压缩
	 * 
	 * @return 上传后的文件名, 未选择文件时为null
	 * @throws Throwable
	 */
	public static String uploadImageByApp(BillViewer bv, String reverseExtName, String filePath, long fileSize, int width, int height) throws Throwable {
		if (reverseExtName == null) {
			reverseExtName = "";
		}
		// For example "Images:Choose picture:jpg|png" gives filter description "Images", dialog
		// title "Choose picture" and extensions {"jpg","png"}. A null or empty value splits to one
		// empty element, so the title falls back to App.t("upload") and the extension string stays
		// empty.
		String[] setFilePath = reverseExtName.split(":");
		String title = "";
		if (setFilePath.length > 0) {
			title += setFilePath[0];
		}

		String dailogTitle;
		if (setFilePath.length > 1) {
			dailogTitle = "" + setFilePath[1];
		} else {
			dailogTitle = App.t("upload");
		}

		String str = "";
		if (setFilePath.length > 2) {
			str += setFilePath[2];
		}

		String[] fileExtends = StringUtil.split(str, "|");

		if (fileDialog == null) {
			fileDialog = new FileDialog((Frame) null);
		}
		fileDialog.setFilenameFilter(new ExtensionFileFilter(fileExtends, title));
		fileDialog.setTitle(dailogTitle);
		fileDialog.setMode(FileDialog.LOAD);
		// Because the dialog is modal, setVisible blocks until the user closes it.
		fileDialog.setModal(true);
		fileDialog.setVisible(true);

		// A cancelled dialog leaves getFile null, so nothing is read or uploaded.
		if (fileDialog.getFile() == null) {
			return null;
		}

		String file = fileDialog.getDirectory() + fileDialog.getFile();
		DebugUtil.debug(">selectedFile=" + file);

		File srcFile = new File(file);

		// The size limit applies only when compression is off. Compression needs both width and
		// height other than -1. With fileSize 102400, a 150000-byte file and width -1, BKError is
		// thrown; with width 200 and height 150 the same file is compressed instead.
		if ( (width != -1 && height != -1) || (srcFile.length() <= fileSize)) {

		} else {
			throw new BKError(12345, null, App.t("文件过大") + "," + App.t("不能超过" + fileSize + "个字节"));
		}

		Env env = App.getEnv(bv);

		byte[] srcBytes = null;
		if (width != -1 && height != -1) { // 指定图片大小的情况
			ImageCompress ic = new ImageCompress(srcFile.getAbsolutePath(), width, height);
			srcBytes = ic.doCompress();
		} else { // 不指定图片大小的情况
			srcBytes = FileUtil.readFile(srcFile);
		}

		// The selected file's own name is kept. For example, filePath "logo" and file "a.png" give
		// the image directory + "logo" + separator + "a.png"; a blank filePath puts the file
		// directly in the image directory.
		String uploadPath = App.getAbsImagePath(env) + (StringUtil.isBlankOrNull(filePath) ? "" : (filePath + File.separator)) + fileDialog.getFile();
		uploadPath = makeUniqueFileName(env, uploadPath);

		if (attachmentMgr != null) {
			attachmentMgr.uploadFile(env, srcBytes, uploadPath);
		} else {
			BKMSysBase.SysFileBank_UploadAttachMent(srcBytes, uploadPath, env);
		}

		// Only the last path element is returned, without the subdirectory.
		return new File(uploadPath).getName();
	}

	/**
	 * If "a.png" exists, it tries "a(1).png", "a(2).png" and so on until BKMSysBase.isExistAbsFile
	 * reports no file. Existence is always checked through BKMSysBase, whichever upload branch
	 * follows. index > 0 means a leading dot is not taken as the start of an extension.
	 */
	private static String makeUniqueFileName(Env env, String uploadPath) {
		String fileName = uploadPath;
		if (BKMSysBase.isExistAbsFile(fileName, env)) {// 如果文件重名
			int index = fileName.lastIndexOf(".");
			String suffix = "";
			String baseName = fileName;
			if (index > 0) {
				suffix = fileName.substring(index + 1);
				baseName = fileName.substring(0, index);
			}

			int i = 1;
			do {
				// 如果有重名文件,则在文件名后面追加序号(i)
				fileName = baseName + "(" + i + ")";
				fileName += "." + suffix; // 后面再接上文件后缀
				i++;
			} while (BKMSysBase.isExistAbsFile(fileName, env)); // 继续重命名
		}
		
		return fileName;
	}
	
}
