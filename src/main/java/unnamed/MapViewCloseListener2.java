/*
 * Window listener for a map view: on closing, it clears the viewer's bShowMapView flag and calls
 * addOperation on its bill UI form, and any Throwable is shown in an error box rather than passed
 * on.
 */
package unnamed;

import com.vellelia.myerp.billui.BillMapView;
import com.vellelia.myerp.core.App;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class MapViewCloseListener2 extends WindowAdapter
{
	private BillMapView mapView;

	public MapViewCloseListener2(BillMapView mapView)
	{
		this.mapView = mapView;
	}

	@Override
	public final void windowClosing(WindowEvent event) {
		try {
			this.mapView.billViewer.bShowMapView = false;
			this.mapView.billViewer.getBillUIForm().addOperation();
		} catch (Throwable ex) {
			App.showErrorBox(ex);
		}
	}
}
