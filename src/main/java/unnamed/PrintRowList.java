/*
 * Holds a public raw list of rows, which each instance creates empty.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.PrintVirtualGrid;

import java.util.ArrayList;

public final class PrintRowList {

	public ArrayList rows = new ArrayList();

	public PrintRowList(PrintVirtualGrid grid, BillFormRow2 row) {

	}
}
