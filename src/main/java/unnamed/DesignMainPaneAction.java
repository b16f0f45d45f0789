/*
 * Swing action that calls refresh on the gridPane of the design pane it was built with, every time
 * it fires.
 */
package unnamed;

import com.vellelia.myerp.billdesign.mgt.MgtDesignMainPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class DesignMainPaneAction extends AbstractAction
{
	private DesignMainPaneAction(MgtDesignMainPane pane)
	{
		this.pane = pane;
	}

	public DesignMainPaneAction(MgtDesignMainPane pane, byte b)
	{
		this(pane);
	}

	public final void actionPerformed(ActionEvent e)
	{
		this.pane.gridPane.refresh();
	}

	private MgtDesignMainPane pane;
}
