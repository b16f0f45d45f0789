/*
 * Adds one row to each list registered in targetLists, so every list receives the same row
 * instance.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormRow2;

import java.util.ArrayList;

public final class RowBroadcaster {
	public ArrayList targetLists = new ArrayList();

	public final void broadcastRow(BillFormRow2 row) {
		for (ArrayList list : (ArrayList<ArrayList>) targetLists) {
			list.add(row);
		}
	}
}
