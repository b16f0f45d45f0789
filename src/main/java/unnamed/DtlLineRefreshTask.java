/*
 * Redraws a list of detail lines for one grid row of a BillUIForm, calling showDtlLineByRow once
 * per index in list order.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.web.util.WebContext;

import java.util.ArrayList;

final class DtlLineRefreshTask implements Runnable {

	private MBillContext context;
	private ArrayList lineIndexes;
	private BillUIForm form;
	private int rowIndex;
	private BillFormTableModel2 tableModel;

	DtlLineRefreshTask(BillViewerJsonBuilder builder, MBillContext context, ArrayList lineIndexes, BillUIForm form, int rowIndex, BillFormTableModel2 tableModel) {
		super();
		this.context = context;

		this.lineIndexes = lineIndexes;

		this.form = form;
		this.rowIndex = rowIndex;
		this.tableModel = tableModel;
	}

	@Override
	public final void run() {
		try {
			// The context is bound to the running thread before any line is shown and cleared in
			// finally, so it does not stay on the thread even when a line fails.
			WebContext.setLocalContext(this.context);

			for (Integer lineIndex : (ArrayList<Integer>) this.lineIndexes) {
				this.form.showDtlLineByRow(this.rowIndex, this.tableModel, lineIndex);
			}
		} catch (Throwable e) {
			// Any failure, including a ClassCastException from a list element that is not an
			// Integer, is reduced to its root cause and rethrown through BKException.dealEx.
			throw BKException.dealEx(BKException.getRootCause(e));
		} finally {
			WebContext.setLocalContext(null);
		}

	}
}
