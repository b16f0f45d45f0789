/*
 * Passes a button press on to the unitListener of an InplaceCheckBoxComponent. It does nothing
 * when no listener is set, and any error goes to App.showErrorBox instead of escaping the event
 * handler.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UnitButtonListener2 implements ActionListener {
    
    @Override
    public final void actionPerformed(ActionEvent event) {
        if (this.component.unitListener != null) {
	        try {
                this.component.unitListener.unitButtonClick();
	        }
	        catch (Throwable x) {
	        	App.showErrorBox(x);
	        }
        }
    }

    
    private InplaceCheckBoxComponent component;

	
    UnitButtonListener2(final InplaceCheckBoxComponent component) {
		this.component = component;
	}
}
