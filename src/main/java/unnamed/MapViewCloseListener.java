/*
 * When the map viewer window is closing, clears the bill form's show-map flag and calls
 * addOperation on its UI form; any error goes to an error box instead of escaping the window
 * event.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.datamap.ui.MapDataViewer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final public class MapViewCloseListener extends WindowAdapter {
	private MapDataViewer viewer;

	public MapViewCloseListener(MapDataViewer mapDataViewer) {
		super();
		this.viewer = mapDataViewer;
	}

	@Override
	final public void windowClosing(WindowEvent e) {
		try {
			this.viewer.billForm.bShowMapView = false;
			this.viewer.billForm.getBillUIForm().addOperation();
		} catch (Throwable ex) {
			App.showErrorBox(ex);
		}
	}
}
