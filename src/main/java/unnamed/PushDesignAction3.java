/*
 * Swing action that calls undo on the design panel of the PushDesignMainPane it was built with.
 */
package unnamed;

import com.vellelia.myerp.billdesign.push.PushDesignMainPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public  final class PushDesignAction3 extends AbstractAction {
	private PushDesignMainPane pane = null;
	
	private  PushDesignAction3(PushDesignMainPane uipane)
	{
		super();
		pane = uipane;
	}
	
	public final void actionPerformed(ActionEvent e) {
		// The design panel is looked up again on every invocation, not stored.
		PushDesignMainPane.getDesignPanel(pane).undo();
	}

	// The byte parameter only distinguishes this constructor from the private one.
	public PushDesignAction3(PushDesignMainPane pane, byte marker) {
		this(pane);
	}
}
