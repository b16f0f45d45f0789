package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormControl;

/**
 * 控件单元格类
 */
public final class ControlCell 
{
	/** 单元格的控件实例 */
	public IBillFormControl control = null;

	/** 控件实例是否处于被编辑状态 */
	public boolean enabled = false;
	
	/** 所在列位置 */
	public int column = 0;
	
	/** 所在行位置 */
	public int row = 0;
	
	/**
	 * 构造函数
	 * @param ctrl
	 * @param bEnabled
	 */
	public ControlCell(IBillFormControl ctrl, boolean bEnabled) {
		control = ctrl;
		enabled = bEnabled;
	}
	
	/**
	 * 构造函数
	 * @param ctrl
	 * @param row
	 * @param column
	 */
	public ControlCell(IBillFormControl ctrl, int row, int column) {
		// Cells made here keep enabled false, while the other constructor sets it from its argument.
		control = ctrl;
		this.row = row;
		this.column = column;
	}
}
