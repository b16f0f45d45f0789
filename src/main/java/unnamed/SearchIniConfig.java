/*
 * Reads values from a search INI file that is fetched once through FileDownload and cached for all
 * later calls. getIniValue loads the file on demand and returns an empty string when the file or
 * the key is missing.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IniReader;
import com.vellelia.myerp.core.FileDownload;

import java.io.File;

/**
 * 搜索栏位配置文件
 */
public class SearchIniConfig {
	 
	private static IniReader iniReader;
	private final static String searchIniPath = File.separator + "Module" + File.separator + "SCM" + File.separator + "Search.ini";
	
	public static String getIniValue(String section, String key){ 
		loadIni();
		if (iniReader == null) {
			return "";
		}
		String value = iniReader.getValue(section, key);
		if (value == null) {
			return "";
		}
		return value;
	}
	
	private static IniReader loadIni(){
		if (iniReader == null) {
				// iniReader is checked again under the class lock so that concurrent first calls
				// download only once. A failed download leaves iniReader null, so the next call
				// tries again.
				synchronized(SearchIniConfig.class){
					if (iniReader == null) {
						try {
							byte[] fileBytes = FileDownload.instance.downloadFile(searchIniPath, true);
							if (fileBytes != null) {
								iniReader = new IniReader(fileBytes);
							}
						} catch (Throwable throwable) {
							DebugUtil.error(throwable);
						}
					}
				}
		}
		return iniReader;
	}
}
