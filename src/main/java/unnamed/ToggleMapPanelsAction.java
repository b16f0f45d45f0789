/*
 * Swaps the visibility of the viewer's map and list panes, and first starts a MapDataLoaderThread
 * while the viewer's data is not yet loaded.
 */
package unnamed;

import com.vellelia.myerp.datamap.ui.MapDataViewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final public class ToggleMapPanelsAction implements ActionListener {
	private MapDataViewer viewer;

	public ToggleMapPanelsAction(MapDataViewer mapDataViewer) {
		this.viewer = mapDataViewer;
	}

	@Override
	final public void actionPerformed(ActionEvent e) {
		if (!viewer.dataLoaded) {
            MapDataLoaderThread aThread = new MapDataLoaderThread(viewer);
            aThread.start();
        }
		
		// The toggle does not wait for the load. Every click before dataLoaded becomes true starts
		// another thread.
		viewer.mapPane.setVisible(!viewer.mapPane.isVisible());
		viewer.listPane.setVisible(!viewer.listPane.isVisible());
	}
}
