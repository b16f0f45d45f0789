/*
 * Moves the bill viewer to an adjacent row of the parent form's list and reopens the bill for that
 * row, or disables a navigation field at either end. The first argument chooses the direction:
 * "prev" adds one to the current row and "next" subtracts one. Any other value leaves the row at
 * 0.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.email.EMailFormula;

/**
 * 上一单/下一单功能
 */
public final class NavigateBillFunction implements IUIFunctionImpl
{

	public NavigateBillFunction(EMailFormula arg)
	{
		super();
	}

	public final Object eval(BillViewer context, String expr, Object[] objos) throws Throwable
	{
		// Requires at least one argument; an empty array throws.
		String type = VariantConvertor.toString(objos[0]);
		int cRow = context.getBillParent().getBillUIForm().getCurrentRow(0);
		int lastRow = context.getBillParent().getBillUIForm().getActiveRows();
		int row = 0;
		if (type.equals("prev"))
		{
			row = cRow + 1;
		}
		else if (type.equals("next"))
		{
			row = cRow - 1;
		}

		// Row 1 counts as the first end. For example, current row 2 with "next" gives 1, which
		// disables the xiayifeng field without opening anything.
		if (row == 1)
		{
			BillMetaField xyf = context.getBillDoc().getMetaTable().MetaFields.Item("xiayifeng");
			//禁用操作
			context.getBillUIForm().setFieldEnable(xyf, false);
		}
		else if (row >= lastRow)
		{
			BillMetaField xyf = context.getBillDoc().getMetaTable().MetaFields.Item("shangyifeng");
			//禁用操作
			context.getBillUIForm().setFieldEnable(xyf, false);
		}
		else
		{
			// Column 1 of the target row holds the bill id, converted to int for the filter.
			int bid = VariantConvertor.toInt(context.getBillParent().getBillUIForm().getBillViewer().getBillForm()
					.getRowByIndex(0, row).getCell(1).getUnitData().getData());

			BillDocument billDoc = new BillDocument(App.getEnv(context), context.getMetaTable());

			billDoc.setTableFilter(0, "BillID = " + bid);

			// The list's current row is moved before OpenBill runs, so the selection matches the
			// bill being opened.
			context.getBillParent().getBillUIForm().setCurrentRow(0, row);

			context.setBillDoc(billDoc);

			context.getUIOperationCenter().doOpt("OpenBill");

		}

		// Returns true in every branch, including the ends where a field is disabled.
		return true;
	}

}
