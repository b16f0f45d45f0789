package com.vellelia.myerp.billdesign.audit;

/**
 * An undoable UI action. Redo reapplies what undo reverted.
 */
public interface UIOperation {

	/**
	 * 
	 * <p>
	 * Description: 为UI操作提供undo功能
	 */
	void undo();

	/**
	 * 
	 * <p>
	 * Description: 为UI操作提供redo功能
	 */
	void redo();

}
