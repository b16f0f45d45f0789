/*
 * Codes 0 to 4 for how a set is formed: basic, mapped, intersection, union or difference, each
 * with a fixed caption.
 */
package com.vellelia.myerp.workflow.common;

public class SetType {
	/*
	 * 基础式
	 */
	public final static int BASIC = 0; 
	
	/*
	 * 复杂式
	 */
	public final static int MAP = 1; 

	/*
	 * 集合交集
	 */
	public final static int INTERSECTION = 2;
	
	/*
	 * 集合并集
	 */
	public final static int UNION = 3;
	/*
	 * 集合差集
	 */
	public final static int SUBTRACT = 4;
	
	/**
	 * Captions are returned untranslated, and unknown codes return the empty string.
	 */
	public static String getCaption(int _setType)
	{
		String result = "";
		switch(_setType)
		{
		case(BASIC):
			result = "基础集合";
			break;
		case(MAP):
			result = "映射集合";
			break;
		case(INTERSECTION):
			result = "集合交集";
			break;
		case(UNION):
			result = "集合并集";
			break;
		case(SUBTRACT):
			result = "集合差集";
			break;
		}
		return result;
	}
}
