/*
 * Key listener whose pressed, released and typed callbacks are all empty; the
 * InplaceCheckBoxComponent given to its constructor is not kept.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class NoopKeyListener implements KeyListener {
    
    @Override
    public final void keyPressed(final KeyEvent event) {
    }
    
    
    @Override
    public final void keyReleased(final KeyEvent event) {
    }
    
    
    @Override
    public final void keyTyped(final KeyEvent event) {
    }
    
    
	NoopKeyListener(InplaceCheckBoxComponent component) {
	}
}
