/*
 * Callback taking lists of node IDs, one for selected and one for unselected.
 */
package com.vellelia.myerp.billui.rights;

import java.util.ArrayList;

public interface IRightNavListener {
	void setUnSelectedIDs(ArrayList<Integer> nodeIDs);
	void setSelectedIDs(ArrayList<Integer> nodeIDs);
}
