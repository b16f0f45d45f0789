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
	public final void buttonClicked(int gridIndex, int row, int col)
	{
		// The grid index is dropped; only the row and column are forwarded.
		this.handler.onGridCellChanged(row, col);
	}

	@Override
	public final void cellDblClick(int gridIndex, int row, int col)
	{
		// A double click always reports column 2, whatever col was.
		this.handler.onGridCellChanged(row, 2);
	}
}
