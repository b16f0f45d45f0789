/*
 * Holds a text and description for display, with toString returning the text.
 */
package unnamed;

import com.vellelia.myerp.billui.BillMapView;

public final class ViewTextHolder {

	private String text;
	public String displayName;
	public String description;

	@Override
	public final String toString() {
		// Requires text to be non-null; displayName is never set here and stays empty.
		return this.text.toString();
	}

	public ViewTextHolder(BillMapView view, String text, String description) {
		this.text = "";
		this.displayName = "";
		this.description = "";
		this.text = text;
		this.description = description;
	}
}
