/*
 * When tab or enter is pressed and the field was modified, passes the ListenedTextField's text to
 * the ruler as the row count. It then clears the modified flag so the same text is not applied
 * twice.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class EnterKeyCommitListener implements KeyListener {
	private ListenedTextField owner;
	
	EnterKeyCommitListener(final ListenedTextField paraTextField) {
		this.owner = paraTextField;
	}
	
	public final void keyPressed(java.awt.event.KeyEvent e) {

		char c = e.getKeyChar();

		if (c == KeyEvent.VK_TAB || c == KeyEvent.VK_ENTER) {
			
			if (this.owner.modified) {
				
				this.owner.ruler.applyRowCount(this.owner.getText());
				this.owner.modified = false;
			}
		}
	}
	
	public final void keyTyped(KeyEvent e) {
		
	}
	
	public final void keyReleased(KeyEvent e) {
	}
}
