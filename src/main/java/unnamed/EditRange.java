/*
 * Holds one key match within a line: the key, its value, and its start and end positions, with -1
 * meaning unset.
 */
package unnamed;

public final class EditRange {

	/**
	 * 匹配关键字
	 */
	public String key = "";
	
	/**
	 * 匹配关键字对应的值
	 */
	public String value = "";
	
	/**
	 * 匹配在行中起始位置
	 */
	public int startPos = -1; 
	
	/**
	 * 匹配在行中结束位置
	 */
	public int endPos = -1; 
	
}
