/*
 * Builds the bill's client JSON, drops its first element, and writes the rest to a JSON file under
 * the server's web/cache directory. It then sends the same text to the current response and closes
 * the bill view. The first parameter names the cache subdirectory. The second parameter is either
 * the literal "entry", giving entry.json, or a value converted to an integer file number.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.ui.web.WebFormula;

import java.io.File;

import lombok.SneakyThrows;
import net.sf.json.JSONArray;

/**
 * 导出到客户端缓存
 *
 */
public final class CacheExportFunction implements IUIFunctionImpl{

	public CacheExportFunction(WebFormula formula) {
		super();
	}

	/**
	 * eval
	 */
	@Override
	@SneakyThrows
	public final Object eval(BillViewer billDoc, String typeQuery,
			Object[] parameters) {
		JSONArray data = UICommand.buildClientJSON(ContextUtil.get(),null,billDoc, true, false);
		// The size check keeps remove(0) from running on an empty array, which is still written
		// out as "[]".
		if (data.size() > 0) {
			// 去掉单据第一条数据
			data.remove(0);
		}
		String content = data.toString();
		
		String serverPath = SharedBundle.getServerPath();
		StringBuffer fileName = new StringBuffer();
		// Example: with parameters {"abc", "3"} the path becomes
		// <serverPath>/web/cache/abc/3.json.
		fileName.append(serverPath).append(File.separator).append("web").append(File.separator).append("cache").append(File.separator).append(parameters[0]).append(File.separator);
		if("entry".equals(parameters[1])){
			fileName.append("entry").append(".json");
		}else{
			fileName.append(VarUtil.toInt(parameters[1])).append(".json");
		}
		
		// Canonical forms resolve ".." and links, so the prefix test compares the real locations.
		File cacheDir = new File(serverPath + File.separator + "web" + File.separator + "cache").getCanonicalFile();
		File targetFile = new File(fileName.toString()).getCanonicalFile();
		// A first parameter that resolves outside web/cache, or to web/cache itself, throws before
		// any file is written.
		if (!targetFile.toPath().startsWith(cacheDir.toPath()) || targetFile.equals(cacheDir)) {
			throw new IllegalArgumentException("缓存路径无效: " + parameters[0]);
		}
		
		// The file is written before the response, so a write failure propagates and nothing
		// reaches the client.
		FileUtil.String2File(content, fileName.toString(),"UTF-8");

		//输出内容并关闭窗口
		ContextUtil.get().write(content);
		billDoc.UIClose();
		// Returns an empty string; the JSON goes to the client through the context write above.
		return "";
	}
}
