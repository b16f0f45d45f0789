/*
 * List over a FilterListModel that never takes focus, so key input must be forwarded to it through
 * dispatchKeyBinding. Mouse clicks go to a ListMouseHandler.
 */
package unnamed;

import com.vellelia.myerp.billform.diccombo.DicListEventListener;
import com.vellelia.myerp.ui.override.JYIGOList;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public final class DicListPanel extends JYIGOList
{
	DicListEventListener	eventListener	= null;

	public DicListPanel( FilterListModel flm, DicListEventListener pel )
	{
		super( flm );
		this.setFocusable( false );
		eventListener = pel;
		this.addMouseListener( new ListMouseHandler( this ) );
	}

	/**
	 * Exposes the protected processKeyBinding; returns true when a binding consumed the key.
	 */
	public final boolean dispatchKeyBinding( KeyStroke ks, KeyEvent kvt, int i, boolean b )
	{
		return this.processKeyBinding( ks, kvt, i, b );
	}
}
