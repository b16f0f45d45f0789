/*
 * Reads the Icon attributes from a bill metadata XML file, removes duplicate names, writes one CSS
 * class per icon that points at a PNG in the default data source's image folder, and copies the
 * matching source images into that folder. The static block works out every path once, from the
 * "core" resource bundle and the default data source name, before main runs. main then calls the
 * steps in a fixed order: parse, dedupe, write the stylesheet, index the source images, copy. The
 * deduplicated name list feeds both the stylesheet and the copy step, and the name-keyed map from
 * putImageToHash lets the copy step find files by base name.
 */
package com.vellelia.myerp.tools.web;

import com.vellelia.myerp.common.EnvUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 *根据配置表中的图片icon属性自动从源icon文件夹中取出icon图片，添加到web\img\@defaultDSN文件夹中
 *并在MAP.ui.@defaultDSN.css文件中添加对应的class
 *
 */
public class AutoCreateStyle {
	private static String loadPicFile = "";
	private static String iconFile = "";
	private static String DSN = "";
	private static String cssFile = "";
	private static String imgFolderPath = "";
	/**
	 * Suffix preference order used when several source images share a base name; createImageFolder
	 * splits it on commas, so earlier entries win.
	 */
	private static String iconType = "ico,png,gif";
	static {
		ResourceBundle resource = ResourceBundle.getBundle("core");
		String billConfig = resource.getString("server.config").trim();
		// Canonicalizing resolves relative segments against the working directory; if that throws,
		// the configured string is kept unchanged.
		billConfig = getBillConfig(billConfig);
		/*
		 * 获取元数据配置表文件路径
		 */
		loadPicFile = billConfig + File.separator + "Module" + File.separator
				+ "SCM" + File.separator + "Bill" + File.separator
				+ "BillMeta.xml";

		/*
		 * 获取源icon文件夹路径
		 */
		iconFile = billConfig + File.separator + "Module" + File.separator
				+ "SCM" + File.separator + "Icon";
		DSN = getDefaultDSN();
		// The CSS and image target paths are relative, so they resolve against the directory the
		// tool is started from.
		cssFile = "web" + File.separator + "css" + File.separator
				+ "MAP.ui." + DSN + ".css";
		imgFolderPath = "web" + File.separator + "img" + File.separator + DSN;
	}

	private static String getBillConfig(String billConfig) {
		File file = new File(billConfig);
		try {
			billConfig = file.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return billConfig;
	}

	/*
	 * 将图片全路径放入HashMap中，相同名称的图片存在同一个key值中
	 */
	public static HashMap<String, List<String>> putImageToHash(String filePath) {
		HashMap<String, List<String>> map = new HashMap<String, List<String>>();
		File file = new File(filePath);
		// Precondition: filePath must be an existing, readable directory, because listFiles
		// returns null otherwise.
		File[] files = file.listFiles();
		for (File f : files) {
			if (f.isDirectory()) {
				// 合并子文件夹中的图片
				for (Map.Entry<String, List<String>> entry : putImageToHash(f.getAbsolutePath()).entrySet()) {
					List<String> existingList = map.get(entry.getKey());
					if (existingList == null) {
						map.put(entry.getKey(), entry.getValue());
					} else {
						existingList.addAll(entry.getValue());
					}
				}
			} else {
				String fileName = f.getName();
				// Removes exactly four trailing characters, a dot plus a three-letter suffix; for
				// example "save.png" becomes the key "save".
				String fileNameWithNoSuffix = fileName.substring(0,
						fileName.length() - 4);
				if (map.get(fileNameWithNoSuffix) == null) {
					List<String> noNameList = new ArrayList<String>();
					noNameList.add(f.getAbsolutePath());
					map.put(fileNameWithNoSuffix, noNameList);
				} else {
					List<String> hasNameList = map.get(fileNameWithNoSuffix);
					hasNameList.add(f.getAbsolutePath());
				}
			}
		}
		return map;
	}

	/*
	 * 在目标图片文件夹下添加对应的图片
	 */
	public static void createImageFolder(String folderPath,
			HashMap<String, List<String>> map, List<String> list) {
		// isContain records whether the current suffix produced a copy, so the suffix loop can
		// stop after the first copied image.
		boolean isContain = false;
		String[] iconTypeList = iconType.split(",");
		File folder = new File(folderPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		for (String imgNameWithNoSuffix : list) {
			// Icon names with no source image of that base name are skipped without any message.
			if (map.containsKey(imgNameWithNoSuffix)) {
				List<String> imgList = map.get(imgNameWithNoSuffix);
				// The outer loop runs over the suffixes and the inner loop over the candidate
				// paths, so suffix order decides, not discovery order. With save.gif and save.png
				// present, "ico" misses and "png" matches, so save.png is copied.
				for (String iconType : iconTypeList) {
					isContain = false;
					for (String imgPath : imgList) {
						String imgSuffix = imgPath.substring(
								imgPath.lastIndexOf(".") + 1,
								imgPath.length());
						// The suffix comparison is case-sensitive, so "SAVE.PNG" does not match
						// "png".
						if (iconType.equals(imgSuffix)) {
							String imgName = imgPath.substring(
									imgPath.lastIndexOf(File.separator) + 1,
									imgPath.lastIndexOf("."));
							// The copy is always named with ".png", whatever the source suffix, to
							// match the URL written by createStyleSheet.
							fileCopy(imgPath, folderPath + File.separator
									+ imgName + ".png");
							isContain = true;
							break;
						}
					}
					if (isContain) {
						break;
					}
				}
			}
		}
	}

	/*
	 * 将配置表元数据中的icon属性添加到css文件中
	 */
	public static void createStyleSheet(String filePath, List<String> list,
			String DSN) {
		File file = new File(filePath);
		// FileWriter below replaces any existing file, so the stylesheet holds only the classes
		// from this run.
		file.getParentFile().mkdirs();
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(file));
			for (String str : list) {
				if (!str.equals("")) {
					bw.write("." + str + "{");
					bw.newLine();
					// With str "save" and DSN "erp", this writes url('../img/erp/save.png'), a
					// path relative to web/css that reaches imgFolderPath.
					bw.write("	background: url('../img/" + DSN + "/" + str
							+ ".png') no-repeat !important;");
					bw.newLine();
					bw.write("}");
					bw.newLine();
				}
			}
			bw.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 将配置文件中的所有icon内容放入List中
	 */
	public static List<String> getAllIconNames(String filePath) {
		List<String> list = new ArrayList<String>();
		SAXBuilder sb = new SAXBuilder();
		try {
			// Turns off the loading of external general and parameter entities while the metadata
			// file is parsed.
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document document = sb.build(filePath);
			Element root = document.getRootElement();
			// Only three levels below the root are scanned: root children, their
			// BillMetaUIOptCollection children, and those children's BillMetaUIOpt elements that
			// carry an Icon attribute.
			List<Element> sections = root.getChildren();
			for (Element section : sections) {
				List<Element> entries = section.getChildren();
				for (Element entry : entries) {
					if (entry.getName().equals("BillMetaUIOptCollection")) {
						List<Element> options = entry.getChildren();
						for (Element option : options) {
							if (option.getName().equals("BillMetaUIOpt")
									&& option.getAttribute("Icon") != null) {
								String icon = option.getAttribute("Icon")
										.getValue();
								list.add(icon);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// On a parse failure the trace is printed and any names collected so far are returned;
			// if build failed, the list is empty.
			e.printStackTrace();
		}
		return list;
	}

	/*
	 * 对于List中重复的icon名称进行筛选
	 */
	public static List<String> getDiffList(List<String> list) {
		// Changes the list in place and returns the same list, keeping each name's first
		// occurrence in its original order; for example [a,b,a,c,b] becomes [a,b,c].
		for (int i = 0; i < list.size(); i++) {
			// j counts down from the end, so a removal never shifts an index that is still to be
			// checked.
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).equals(list.get(i))) {
					list.remove(j);
				}
			}
		}
		return list;
	}

	/**
	 * A missing or unreadable source does nothing; otherwise the whole file is buffered in memory
	 * and then written, replacing desFile. Errors are printed and not rethrown.
	 */
	public static void fileCopy(String primaryFile, String desFile) {
		File file = new File(primaryFile);
		if (file.exists()) {
			InputStream is = null;
			int len = -1;
			FileOutputStream out = null;
			byte[] bytes = new byte[1024]; 
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (file.canRead()) {
				try {
					is = new FileInputStream(primaryFile);
					while((len=is.read(bytes))!=-1){
						baos.write(bytes, 0, len);
					}
					out = new FileOutputStream(desFile);
					out.write(baos.toByteArray());
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					try {
						if(baos!=null){
							baos.close();
						}
						if(is!=null){
							is.close();
						}
						if(out!=null){
							out.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static String getDefaultDSN() {
		return EnvUtil.getDefaultDSN();
	}

	/**
	 * Duplicates are removed before both uses, so each icon gets one CSS class and at most one
	 * copied image.
	 */
	public static void main(String[] args) {
		List<String> list = getAllIconNames(loadPicFile);
		list = getDiffList(list);
		createStyleSheet(cssFile, list, DSN);
		HashMap<String, List<String>> map = putImageToHash(iconFile);
		createImageFolder(imgFolderPath, map, list);
	}
}
