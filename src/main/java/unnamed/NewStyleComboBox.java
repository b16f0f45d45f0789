/*
 * Combo box that installs newComboBoxUI on every UI update, skipping the update and keeping its
 * current UI while App.canPaint() is false.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.presentation.plan.dialogs.AttributeSet.newComboBoxUI;

final class NewStyleComboBox extends javax.swing.JComboBox {

	NewStyleComboBox(SqlConditionDialog dialog,Object[] items) {
		super(items);
	}



	@Override
	public final void updateUI() {
		if(!App.canPaint()) {
			return;
		}
		setUI(new newComboBoxUI());
	}
}
