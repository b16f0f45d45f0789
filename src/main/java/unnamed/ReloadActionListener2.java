/*
 * Action listener that reloads the push property dialog's settings by calling its loadSettings
 * method each time the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReloadActionListener2 implements ActionListener{

	private PushPropertyDialog frame;
	
	ReloadActionListener2(PushPropertyDialog frame){
		this.frame = frame;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		PushPropertyDialog _this = this.frame;
		
		_this.loadSettings();
	}

}
