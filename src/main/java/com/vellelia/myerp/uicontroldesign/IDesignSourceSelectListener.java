/*
 * Callback that receives the start and end positions of a changed selection.
 */
package com.vellelia.myerp.uicontroldesign;

public interface IDesignSourceSelectListener {
	
	void selectChange(int startPos, int endPos);
}
