/*
 * Lists three dictionary field display styles, each as an int, a shared instance and a name
 * string, and converts between instance and name.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.AbstractEnum;

public class EDictionaryStyle extends AbstractEnum{

	private static final long serialVersionUID = 1L;

	public static final int vtConstBrowseArrowVisible = 0;

	public static final EDictionaryStyle vtBrowseArrowVisible = new EDictionaryStyle(0);

	public static final String sBrowseArrowVisible = "BrowseArrowVisible"; 
	
	public static final int vtConstBrowseVisible = 1;

	public static final EDictionaryStyle vtBrowseVisible = new EDictionaryStyle(1);

	public static final String sBrowseVisible = "BrowseVisible"; 
	
	public static final int vtConstArrowVisible = 2;

	public static final EDictionaryStyle vtArrowVisible = new EDictionaryStyle(2);

	public static final String sArrowVisible = "ArrowVisible"; 

	public EDictionaryStyle(int aValue){
		this.set(aValue);
	}

	/**
	 * Switches on the value and returns the name constants, so any instance holding 0, 1 or 2
	 * prints, shared or not; other values throw.
	 */
	public String toString(){
		switch (this.get()) {
		case vtConstBrowseArrowVisible:
			return sBrowseArrowVisible;
		case vtConstBrowseVisible:
			return sBrowseVisible;
		case vtConstArrowVisible:
			return sArrowVisible;
		default:
			throw(new RuntimeException("未知类型"));
		}
	}
	
	/**
	 * Matches case-insensitively against the name constants and returns the shared instances. Null
	 * or any other text throws, with that text in the message.
	 */
	public static EDictionaryStyle parse(String str){		
		if (sBrowseArrowVisible.equalsIgnoreCase(str)) {
			return vtBrowseArrowVisible;
		}
		else if (sBrowseVisible.equalsIgnoreCase(str)) {
			return vtBrowseVisible;
		}
		else if (sArrowVisible.equalsIgnoreCase(str)) {
			return vtArrowVisible;
		}
		else {
			throw(new RuntimeException("未知行类型"+str));
		}
	}
	
	
}
