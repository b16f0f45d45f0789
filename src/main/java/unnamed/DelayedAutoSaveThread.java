/*
 * Waits half a second, then opens the owner's hint dialog with an empty word unless hintActive is
 * already set.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

final class DelayedAutoSaveThread extends Thread {

	private FormulaEditorPanel owner;	
	DelayedAutoSaveThread(FormulaEditorPanel parent){
		this.owner = parent;
	}
	
	@Override
	public final void run() {
		try {
			Thread.currentThread();
			// An interrupt during the sleep lands in the catch and is only logged.
			Thread.sleep(500L);
			if (!owner.hintActive) {
				FormulaEditorPanel.showHintDialog(this.owner, "", false, true, false);
			}
		} catch (Exception exception) {
			//获取一个以指定的名称为依据的记录器
			Logger.getLogger(FormulaEditorPanel.class.getName()).log(Level.SEVERE, null, exception);
		}
	}	
}
