/*
 * Focus listener built for an InplaceCheckBoxComponent whose gain and loss callbacks are empty, so
 * attaching it changes nothing about focus handling.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class NoopFocusListener2 implements FocusListener {
    
	@Override
	public final void focusGained(final FocusEvent event) {
    }
    
    
	@Override
	public final void focusLost(final FocusEvent event) {
    }
    
    
    private InplaceCheckBoxComponent component;
    
    
    NoopFocusListener2(final InplaceCheckBoxComponent comp) {
    	this.component = comp;
    }
}
