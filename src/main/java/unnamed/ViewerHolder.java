/*
 * Wraps one bill viewer reference in a public, reassignable field.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;

public final class ViewerHolder {
	public BillViewer viewer = null;

	public ViewerHolder(BillViewer viewer) {
		this.viewer = viewer;
	}
}
