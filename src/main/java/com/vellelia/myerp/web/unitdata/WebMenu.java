/*
 * Produces this menu's JSON as only a bracketed, comma-separated list of each item's own toJson
 * output.
 */
package com.vellelia.myerp.web.unitdata;

import java.util.Iterator;

public class WebMenu extends WebComponent {
	@Override
	public String toJson() {

		Iterator it = this.getItems().iterator();
		StringBuffer sb = new StringBuffer("[");
		while (it.hasNext()) {
			// A length above 1 means something already follows the opening bracket: items a and b
			// give [a,b], and no items give [].
			if (sb.length() > 1) {
				sb.append(",");
			}
			IWebComponent comp = (IWebComponent) it.next();
			sb.append(comp.toJson());
		}
		sb.append("]");
		return sb.toString();
	}
}
