/*
 * Writes the name of every .jar now in WEB-INF/lib into yigo-basic.libraries, each followed by
 * ";", for example "a.jar;b.jar;". JarPathsClear later treats every listed name as a basic jar.
 */
package com.vellelia.myerp.tools.web;

import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.io.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class JarPathsCreate {
	
	public static void main(String[] args) throws IOException{
		String serverPath = SharedBundle.getServerPath();
		File libDir = new File(serverPath + File.separator + "WEB-INF"
				+ File.separator + "lib");
		
		File libFile = new File(libDir.getAbsolutePath() + File.separator
				+ "yigo-basic.libraries");
		File[] files = libDir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File path) {
				return path.getName().endsWith(".jar");
			}
		});
		StringBuffer buff = new StringBuffer();

		for (File f : files) {
			buff.append(f.getName());
			buff.append(";");
		}

		
		// Replaces the list file's contents, using the platform default charset.
		FileUtil.writeFile(buff.toString().getBytes(), libFile);
	}
	
}
