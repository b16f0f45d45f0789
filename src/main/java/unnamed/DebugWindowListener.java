package unnamed;

import com.vellelia.myerp.billui.BillUIExpDebug;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the formula debug window disposes it.
 */
public final class DebugWindowListener extends WindowAdapter {
	private BillUIExpDebug dialog;

	public DebugWindowListener(BillUIExpDebug owner, BillUIExpDebug dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		this.dialog.dispose();
	}
}
