/*
 * Puts the design pane back on its pointer tool: grid mode 0, no pending node type (-1), and only
 * the pointer button selected.
 */
package unnamed;

import com.vellelia.myerp.billdesign.mgt.MgtDesignMainPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ResetLayoutAction extends AbstractAction
{
	private MgtDesignMainPane pane;

	private ResetLayoutAction(final MgtDesignMainPane pane)
	{
		super();
		this.pane = pane;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		this.pane.gridPane.setMode(0);
		this.pane.gridPane.newNodeType = -1;

		this.pane.pointerButton.setSelected(true);
		this.pane.billButton.setSelected(false);
		this.pane.newLinkButton.setSelected(false);
	}

	/**
	 * The byte is not read; this constructor only exposes the private one.
	 */
	public ResetLayoutAction(final MgtDesignMainPane pane, final byte marker)
	{
		this(pane);
	}
}
