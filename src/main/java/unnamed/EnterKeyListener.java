/*
 * Forwards Enter key presses from a TextUnitEditor to its unitListener's keyEnter and ignores them
 * when no listener is set.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class EnterKeyListener implements KeyListener {

    private TextUnitEditor panel = null;       // the unit

    /**
     * Constructor method for listener
     * @param unit TextUnitEditor
     */
    EnterKeyListener(TextUnitEditor unit) {
	panel = unit;
    }

    public final void keyPressed(KeyEvent ke) {
	// Anything the listener throws, even an Error, is caught and shown in an error box.
	try {
	    if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
		if (panel.unitListener != null) {
		    panel.unitListener.keyEnter();
		}
	    }
	} catch (Throwable e) {
	    App.showErrorBox(e);
	}
    }

    public final void keyReleased(KeyEvent ke) {
    }

    public final void keyTyped(KeyEvent ke) {
    }
    
}
