/*
 * Extends Column with a summary type, defaulting to "sum", and an optional summary renderer, and
 * adds both to its text form.
 */
package com.vellelia.myerp.web.grid;

public class SummaryColumn extends Column {
	
	private String summaryType = "sum";
	private Object summaryRenderer;
		
	
	public String getSummaryType() {
		return summaryType;
	}


	public void setSummaryType(String summaryType) {
		this.summaryType = summaryType;
	}


	public Object getSummaryRenderer() {
		return summaryRenderer;
	}


	public void setSummaryRenderer(Object summaryRenderer) {
		this.summaryRenderer = summaryRenderer;
	}


	public SummaryColumn(){
		super();
	}
	
	@Override
	public String toString(){
		// The inherited text must end with "}". That brace is cut off so the new fields land
		// inside the same object; for example, "{a:1}" becomes "{a:1,summaryType:'sum'}".
		String str = super.toString();
		//拿掉"}"
		str = str.substring(0,str.length() - 1);
		StringBuffer sb = new StringBuffer(str);
		sb.append(",summaryType:'").append(summaryType).append("'");
		if(summaryRenderer != null)
		sb.append(",summaryRenderer:").append(summaryRenderer);
		sb.append("}");
		return sb.toString(); 
	}

}
