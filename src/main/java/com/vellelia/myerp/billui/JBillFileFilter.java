/*
 * A Swing file filter built from a "|"-separated suffix pattern. accept matches file names by
 * suffix, and getSuffix and getSuffixCount give JBillFileChooser the suffixes joined by ';' and
 * their count for auto-appending extensions.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.common.StringUtil;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * 利用<code>FileFilter</code>实现按后缀的文件过滤
 */
@SuppressWarnings("all")
public class JBillFileFilter extends FileFilter {
	/**
	 * Example: "txt|.csv" gives suffixList "txt;csv" and count 2. Each entry must be non-empty
	 * after trimming, because its first character is read.
	 */
	public JBillFileFilter(String patterns,String description)
	{
		super();
		this.patterns=patterns;
		//分离后缀列表
		suffixArray = StringUtil.split(this.patterns, "|");
		for (int i=0; i<suffixArray.length;i++){
			if(!suffixArray[i].trim().substring(0,1).equalsIgnoreCase("."))
				suffixList +=";" + suffixArray[i].trim();
			else
				suffixList +=";" + suffixArray[i].trim().substring(1);
		}
		// Drops the leading ';' left by the loop.
		if (suffixList.length()>1)
			suffixList =suffixList.substring(1);
		this.description=description;
	}

	private String suffixList = "";
	private String description;
	private String patterns;

	private String[] suffixArray = null;

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String extension;
		String fileName = f.getName();
		// Only the name is lowercased. Example: "Report.TXT" with pattern "txt" becomes ".txt" and
		// matches.
		extension = fileName.toLowerCase();
		// 通过多样式字符串的分离，得到多样式字符串数组
		String suffixList[] = StringUtil.split(patterns, "|");
		for (String suffix : suffixList) {
			if(!suffix.substring(0,1).equalsIgnoreCase(".")) suffix="."+suffix;
			// 判断文件的后缀是否存在于多样式字符串数组中
			if (extension.endsWith(suffix)) {
				return true;
			}
		}
		//支持通配符
		if ("All(*.*)|*.*".equalsIgnoreCase(patterns))
			return true;
		return false;
	}

	/**
	 * The description of this filter. For example: "JPEG and GIF Image Files
	 * (*.jpg, *.gif)"
	 */
	public String getDescription() {
		return description;
	}


	/**
	 * 获取后缀名表
	 * */
	public String getSuffix() {

		return suffixList;
	}
	/**
	 * Return Suffix Count.
	 * @return
	 */
	public int getSuffixCount(){
		if(suffixArray!=null) return suffixArray.length;
		return 0;
	}

}
