/*
 * Lazily loads the login UI ini file from the server configuration's Module/SCM folder and answers
 * section and key lookups from it.
 */
package com.vellelia.myerp.mid.dispatch;

import com.vellelia.myerp.common.IniReader;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.File;

public class IniUtil {
	public static IniReader loginUI = null;
	
	public static String getLoginUIIni(String section, String key) {
		
		if(null == loginUI){
			synchronized(IniReader.class) {
				if(null == loginUI){
					try {
						// 必须用GBK编码格式，否则中文会乱码
						byte[] data = FileUtil.readFile(new File(SPM.getServerConfigPath() + File.separator
								+ "Module" + File.separator + "SCM" + File.separator + "LogInUI.ini"));
						
						if(null != data){
							loginUI = new IniReader(data, "GBK");						
						}		
					} catch (Throwable t) {
						// ignore
					}
					
					// Read or parse failures are swallowed and an empty reader is kept instead.
					// Lookups therefore still work, and the file is never retried.
					if(null == loginUI){
						loginUI = new IniReader(new byte[0]);
					}
				}
			}
		}
		
		return loginUI.getValue(section, key);
	}
}
