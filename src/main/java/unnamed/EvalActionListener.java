/*
 * Evaluates the debugger's formula text with the bill UI expression engine and shows the result;
 * any Throwable is printed, and its message is shown in the result area instead.
 */
package unnamed;

import com.vellelia.myerp.billui.BillUIExpDebug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class EvalActionListener implements ActionListener {
	private BillUIExpDebug debugger;

	public EvalActionListener(BillUIExpDebug debugger) {
		this.debugger = debugger;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		try {
			debugger.resultArea.setText(debugger.mBillUI.getUIExp().evaluateString(debugger.formulaArea.getText()));
		} catch (Throwable e) {
			e.printStackTrace();
			debugger.resultArea.setText(e.getMessage());
		}
	}
}
