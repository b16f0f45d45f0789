package unnamed;

import com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter;

final class BillUnitDblClickAdapter extends BillFormUnitAdapter
{
	private BillFlowRelationDialog handler;

	BillUnitDblClickAdapter(BillFlowRelationDialog dialog)
	{
		this.handler = dialog;
	}

	@Override
	public final void buttonClicked(int row, int col, int pt)
	{
		// The row is dropped; only the column and the pt code are forwarded.
		this.handler.onGridCellChanged(col, pt);
	}

	@Override
	public final void cellDblClick(int row, int col, int pt)
	{
		// A double click always reports code 2, whatever pt was.
		this.handler.onGridCellChanged(col, 2);
	}
}
