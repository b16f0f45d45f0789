package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;

/**
 * Stores one uploaded image under a per-day folder and answers with JSON holding success plus src
 * or errors.
 */
public final class WebRichEditorUploadPicFunction implements IMidFunctionImpl {
	private int maxFileSize = 1024 * 1024; 

	private WebRichEditorUploadPicFunction(WebFormula formula) {
	}

	public WebRichEditorUploadPicFunction(WebFormula formula, byte unused) {
		this(formula);
	}
	
	@Override
	public final Object eval(MBillContext ctx, String aFuncName, Object[] args) {
		Date now = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		// Gives one folder per day from the yyyy/MM/dd format, relative to the server path.
		String path = "rich/" + formatter.format(now) + "/images";
		File dir = new File(App.getServerPath(ctx.getEnv()), path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		DiskFileUpload upload = new DiskFileUpload();
		upload.setHeaderEncoding("UTF-8");
		long maxFileLength = App.getMaxFileLength(this.maxFileSize);
		upload.setSizeMax(maxFileLength);
		// Upload data above 4096 bytes is buffered on disk in the target folder instead of in
		// memory.
		upload.setSizeThreshold(4096);
		upload.setRepositoryPath(dir.getAbsolutePath());
		List items;
		try {
			items = upload.parseRequest((HttpServletRequest) ctx.getRequest());
		} catch (FileUploadBase.SizeLimitExceededException e) {
			JSONObject obj = new JSONObject();
			obj.put("success", false);
			// Shows the limit in megabytes: a limit of 5242880 bytes divided by 1048576 shows
			// "5M".
			obj.put("errors", "最大只能上传" + (maxFileLength / this.maxFileSize) + "M的图片！");
			return obj;
		} catch (FileUploadException e) {
			throw sneakyThrow(e);
		}
		Iterator iter = items.iterator();
		try {
			// Only the first file field is handled; the method returns after writing it.
			while (iter.hasNext()) {
				FileItem item = (FileItem) iter.next();

				if (item.isFormField()) {
					continue;
				}
				String fullName = item.getName();
				// Backslashes are turned into slashes so that only the name after the last
				// separator is kept.
				fullName = fullName.replaceAll("\\\\", "/");
				String name = fullName.substring(fullName.lastIndexOf("/") + 1);
				if (!hasImageSuffix(name)) {
					JSONObject obj = new JSONObject();
					obj.put("success", false);
					obj.put("errors", "图片上传失败！");
					return obj;
				}
				// The millisecond timestamp prefix separates files with the same name uploaded at
				// different times.
				name = now.getTime() + "_" + name;
				String src = path + File.separator + name;

				item.write(new File(dir, name));
				JSONObject obj = new JSONObject();
				obj.put("success", true);
				obj.put("src", src.replaceAll("\\\\", "/"));
				return obj;
			}
		} catch (Throwable e) {
			DebugUtil.error(e);
			JSONObject obj = new JSONObject();
			obj.put("success", false);
			obj.put("errors", "图片上传失败！");
			return obj;
		}

		// Empty string when the request holds no file field.
		return "";
	}

	/**
	 * True only when the text after the last dot is non-empty and ImageIO has a reader for that
	 * suffix, in any letter case.
	 */
	private static boolean hasImageSuffix(String name) {
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot >= name.length() - 1) {
			return false;
		}
		String suffix = name.substring(dot + 1).toLowerCase(Locale.ROOT);
		return ImageIO.getImageReadersBySuffix(suffix).hasNext();
	}

	// 不经声明地抛出受检异常
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
