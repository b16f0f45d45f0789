/*
 * When the task runs, it calls comboUi.refresh with the text and flag captured at construction
 * plus a fixed true; the name goes to RunnableNoThrow.
 */
package unnamed;

import com.vellelia.myerp.billform.diccombo.DicComboUI;
import com.vellelia.myerp.debug.RunnableNoThrow;

public final class DicComboRefreshTask extends RunnableNoThrow {
	
	private DicComboUI comboUi;
	private String text;
	private boolean flag;
	
	public DicComboRefreshTask(DicComboUI comboui, String name, String text, boolean b) {
		super(name);
		this.comboUi = comboui;
		this.text = text;
		this.flag = b;
	}
	
	public final void runNoThrows() {
		comboUi.refresh(text, flag, true);
	}
}
