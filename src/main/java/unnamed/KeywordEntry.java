/*
 * Pairs a stored value with a display label, which toString returns, and a keyword list used for
 * matching.
 */
package unnamed;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.StringUtil;

//给出一个关键字值的条目
public final class KeywordEntry{
	//实际的数据值	
	public Object value = null;
	//要显示的值	
	private String label = null;  
	//用于匹配的关键字	
	public String keywords = null;  
	public KeywordEntry(Object value, String label, String keywords){
		this.value = value;
		this.label = label;
		// keywords must not be null; it is kept lower-cased, and both match methods depend on
		// that.
		this.keywords = keywords.toLowerCase();
	}
	
	public final String toString(){
		//显示字段的值
		return this.label;
	}	
	
	//判断是否包含改关键字
	public final boolean containsKeyword(String keyword){
		
		// Splits the keywords again on every call and compares whole tokens, ignoring case.
		String[] entrykeywords = StringUtil.split(this.keywords, DataConstant.STR_SEPARATOR3);
		int count = entrykeywords.length;
		for(int n = 0; n < count; n ++){
			if(keyword.equalsIgnoreCase(entrykeywords[n])){
				return true;
			}
		}
		return false;
	}
	
	//判断是否目标关键字开始
	public final boolean startsWithKeyword(String keyword){
		String[] entrykeywords = StringUtil.split(this.keywords, DataConstant.STR_SEPARATOR3);
		int count = entrykeywords.length;
		for(int n = 0; n < count; n ++){
			String key = entrykeywords[n];
			// This test is case-sensitive against the lower-cased tokens, so a prefix containing
			// capitals never matches.
			if(key.startsWith(keyword)){
				return true;
			}
		}		
		return false;		
	}
}
