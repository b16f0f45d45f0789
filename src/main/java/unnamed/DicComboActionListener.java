/*
 * Routes each action event to the held combo's onComboAction and ignores the event object itself.
 * The public constructor only delegates to the private one to store the combo.
 */
package unnamed;

import com.vellelia.myerp.billform.diccombo.DicComboUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * DicCombo的动作监视器类
 */
public final class DicComboActionListener implements ActionListener {
	private DicComboUI dicCombo;

	private DicComboActionListener (DicComboUI combo) {
		dicCombo = combo;
	}

	public final void actionPerformed(ActionEvent e) {
		dicCombo.onComboAction();
	}

	public DicComboActionListener(DicComboUI combo, byte b) {
		this(combo);
	}
}
