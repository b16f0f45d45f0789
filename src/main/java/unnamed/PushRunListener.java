/*
 * Action listener that, on any action, sets the design panel of the given push design pane to mode
 * 1.
 */
package unnamed;

import com.vellelia.myerp.billdesign.push.PushDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class PushRunListener implements ActionListener {

	private PushDesignMainPane designPane;

	public PushRunListener(PushDesignMainPane designPane) {
		this.designPane = designPane;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		PushDesignMainPane.getDesignPanel(this.designPane).setMode(1);
	}

}
