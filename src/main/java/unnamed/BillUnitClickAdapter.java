package unnamed;

import com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter;

final class BillUnitClickAdapter extends BillFormUnitAdapter
{
	private BillFlowRelationDialog handler;
	
	BillUnitClickAdapter(BillFlowRelationDialog dialog)
	{
		this.handler = dialog;
	}
	
	@Override
	public final void buttonClicked(int row, int col, int pt)
	{
		// The row is dropped; only the column and the adapter's pt code are forwarded.
		this.handler.onGridCellChanged(col, pt);
	}
	
	@Override
	public final void cellDblClick(int row, int col, int pt)
	{
		// A double click always reports code 4, whatever pt was.
		this.handler.onGridCellChanged(col, 4);
	}
}
