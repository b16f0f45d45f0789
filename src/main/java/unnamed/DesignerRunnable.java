/*
 * Runnable that reloads the history menu of the designer's current main menu pane; the applet
 * passed to the constructor is not stored.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.DesignerUtil;

final class DesignerRunnable implements Runnable 
{

	DesignerRunnable(DesignerConfigApplet panel) {
	    
	}
	public final void run() {
            MainMenuPanel mainMenupanel = DesignerUtil.getCurrentPane();
            mainMenupanel.loadHistoryMenu();
	}
}
