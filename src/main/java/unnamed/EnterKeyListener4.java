package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Enter in the text unit is passed to the unit listener as keyEnter. Listener errors are shown to
 * the user.
 */
final class EnterKeyListener4 implements KeyListener {
    private TextUnitEditor2 panel;

    EnterKeyListener4(TextUnitEditor2 unit) {
        this.panel = unit;
    }

    @Override
    public final void keyPressed(KeyEvent ke) {
        try {
            if (ke.getKeyCode() == KeyEvent.VK_ENTER && panel.unitListener != null) {
                panel.unitListener.keyEnter();
            }
        } catch (Throwable e) {
            App.showErrorBox(e);
        }
    }

    @Override
    public final void keyReleased(KeyEvent ke) {
    }

    @Override
    public final void keyTyped(KeyEvent ke) {
    }
}
