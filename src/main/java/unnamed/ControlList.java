/*
 * Holds form controls in insertion order in a public LinkedList, with a public flag for marking
 * the list as changed.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormControl;

import java.util.LinkedList;

/**
 * 控制列表
 */
public final class ControlList {
	
	/**
	 * 控件列表
	 */
	public LinkedList controls = new LinkedList();
	
	/**
	 * 标识控件列表是否已修改
	 */
	public boolean changed = false;

	/**
	 * 添加控件到列表
	 * @param c IBillFormControl
	 */
	public final void addControl(IBillFormControl c) {
		this.controls.add(c);
	}
}
