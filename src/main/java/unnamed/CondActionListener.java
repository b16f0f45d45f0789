package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CondActionListener implements ActionListener {
	private FormDesignerPanel bv;

	CondActionListener(FormDesignerPanel fdp) {
		this.bv = fdp;
	}

	/**
	 * Acts on the relation "Cond_" plus the current table's key; failures go to an error box, not
	 * the caller.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		String relationKey;
		relationKey = "Cond_" + this.bv.currentTable.Key;
		try {
			this.bv.openTableByKey(relationKey);
		} catch (Throwable en) {
			en.printStackTrace();
			App.showErrorBox(en);
		}
	}
}
