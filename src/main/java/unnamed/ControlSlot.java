/*
 * Holds a form control together with either an enabled flag or a grid row and column. Each
 * constructor sets only one of these, and the other fields keep their defaults of false and 0.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormControl;

final class ControlSlot {
	public IBillFormControl control = null;
	public boolean enabled = false;
	public int column = 0;
	public int row = 0;
	
	public ControlSlot(RenamePanelCmd renamePanelCmd,IBillFormControl control, boolean enabled) {
		this.control = control;
		this.enabled = enabled;
	}
	
	public ControlSlot(RenamePanelCmd renamePanelCmd,IBillFormControl control,int row,int column) {
		this.control = control;
		this.row = row;
		this.column = column;
	}
}
