/*
 * Moves project jars out of WEB-INF/lib into Module/SCM/Java/jar/ServerJars under the server
 * config path. The basic jars are the semicolon-separated names in yigo-basic.libraries, the file
 * JarPathsCreate writes. Any .jar in lib whose name is not on that list is copied to ServerJars
 * and then deleted. It also makes sure Java/source exists and holds at least one .java file.
 */
package com.vellelia.myerp.tools.web;

import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class JarPathsClear {

	public static void main(String[] args) throws IOException,
			URISyntaxException {
		String serverPath = SharedBundle.getServerPath();
		File libDir = new File(serverPath + File.separator + "WEB-INF"
				+ File.separator + "lib");

		File libFile = new File(libDir.getAbsolutePath() + File.separator
				+ "yigo-basic.libraries");
		// Without the list, every jar would count as a project jar, so the run stops before
		// changing anything.
		if (!libFile.exists())
			throw new RuntimeException("文件不存在:" + libFile);
		// Decoded with the platform default charset. Names are later matched exactly and
		// case-sensitively against jar file names.
		String t = new String(FileUtil.readFile(libFile));
		String[] libraries = StringUtil.split(t, ";");

		// 基础包
		final List<String> jarsInBasic = new ArrayList<String>();
		for (String s : libraries) {
			jarsInBasic.add(s);
		}

		// 工程包
		final List<File> jarsInProject = new ArrayList<File>();

		// The filter is used only to collect matches into jarsInProject; the array listFiles
		// returns is discarded.
		libDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File path) {
				String fileName = path.getName();
				if (fileName.endsWith(".jar") && !jarsInBasic.contains(fileName)) {
					jarsInProject.add(path);
				}
				return true;
			}
		});
		
		String configPath=SharedBundle.getServerConfigPath();
		
		File javaFile = new File(configPath+File.separator+"Module" + File.separator + "SCM"+File.separator+"Java");
		File srcFile = new File(javaFile.getAbsolutePath() + File.separator + "source");
		File jarFile = new File(javaFile.getAbsolutePath() + File.separator + "jar");
		File jarServerFile = new File(jarFile.getAbsolutePath() + File.separator + "ServerJars");
		
		if (!javaFile.exists()) {
			javaFile.mkdirs();
		}
		
		if (!srcFile.exists()) {
			srcFile.mkdirs();
		}
		
		File[] srcFiles = srcFile.listFiles(new FileFilter() {

			@Override
			public boolean accept(File path) {
				return path.getName().endsWith(".java");
			}
		});
		// listFiles returns null if the directory cannot be read, so that case also gets the
		// sample HelloYigo.java.
		if (srcFiles == null || srcFiles.length == 0) {
			String s = "public class HelloYigo{\n" + "public static void main(String []args){\n"
			+ "System.out.println(\"Hello YIGO!\");" + "\n}\n}";
			File f = new File(srcFile.getAbsolutePath()
					+ File.separator + "HelloYigo.java");

			FileUtil.writeFile(s.getBytes(), f);
			System.out.println("CreateFile:" + f.getAbsolutePath());
		}
		
		if (!jarServerFile.exists()) {
			jarServerFile.mkdirs();
		}
		
		// Each jar is copied before it is deleted, so an IOException from the copy ends the loop
		// with that jar and later ones still in lib.
		for(File f:jarsInProject){
			FileUtil.CopyFile(f, new File(jarServerFile.getAbsolutePath()+File.separator+f.getName()));
			f.delete();
			System.out.println("ClearFile:" + f.getAbsolutePath());
		}

		System.out.println("Jar包整理完毕");
	}

}
