/*
 * Property table for the workflow designer: it shows the canvas's selected item and writes
 * status-link edits back through the designer. refreshProperties builds rows for a
 * FormItemCategory, a read-only caption and ID, or for a ConnectorNode, a read-only caption plus
 * three status pickers. The table registers itself as its own listener, so edits arrive in
 * cellchanged. owner must be set before either method runs.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.IPropertyTableListener;
import com.vellelia.myerp.billform.prop.PropertyTable;

import javax.swing.JTable;

public final class WorkflowPropertyTable extends PropertyTable implements IPropertyTableListener
{
	protected WorkFlowDesigner2 owner;

	private CanvasNode selectedItem;

	WorkflowPropertyTable()
	{
		addPropListener(this);
	}

	protected final void refreshProperties()
	{
		// Rows are cleared first, so an item of neither type leaves the table empty.
		clear();

		// Cached here because cellchanged applies its edits to this item, not to whatever the
		// canvas selects later.
		this.selectedItem = this.owner.designCanvas.selectedItem;
		if (this.selectedItem instanceof FormItemCategory)
		{
			FormItemCategory states = (FormItemCategory) this.selectedItem;
			addTitleRow("Property", "\u72b6\u6001\u5c5e\u6027");
			addPropertyRow("caption", "\u72b6\u6001\u63cf\u8ff0", null, CommonImplements.LabelRenderer, states.text, null);
			addPropertyRow("ID", "\u72b6\u6001\u6807\u8bc6", null, CommonImplements.LabelRenderer, states.type, null);
			setCellEditable("caption", false);
			setCellEditable("ID", false);
		} else if (this.selectedItem instanceof ConnectorNode)
		{
			ConnectorNode arrowNode = (ConnectorNode) this.selectedItem;
			addTitleRow("Property", "\u64cd\u4f5c\u5c5e\u6027");
			addPropertyRow("caption", "\u5ba1\u6279\u64cd\u4f5c\u63cf\u8ff0", CommonImplements.getImplement(0),
					CommonImplements.LabelRenderer, arrowNode.caption, null);
			// A null link is shown as FormItemCategory.NONE so the picker always holds a value;
			// its choices come from owner.collectActiveNodes().
			addPropertyRow("source", "\u6765\u6e90\u72b6\u6001",
					CommonImplements.getImplement(10),
					CommonImplements.LabelRenderer,
					arrowNode.leftLink == null ? FormItemCategory.NONE : arrowNode.leftLink, this.owner.collectActiveNodes());
			addPropertyRow("pass", "\u5ba1\u6279\u901a\u8fc7\u72b6\u6001",
					CommonImplements.getImplement(10),
					CommonImplements.LabelRenderer,
					arrowNode.rightLink == null ? FormItemCategory.NONE : arrowNode.rightLink, this.owner.collectActiveNodes());
			addPropertyRow("unPass", "\u5ba1\u6279\u4e0d\u901a\u8fc7\u72b6\u6001",
					CommonImplements.getImplement(10),
					CommonImplements.LabelRenderer,
					arrowNode.bottomLink == null ? FormItemCategory.NONE : arrowNode.bottomLink, this.owner.collectActiveNodes());
			setCellEditable("caption", false);
		}
		repaint();
	}

	public final void cellchanged(JTable table, String propKey, Object newValue)
	{
		// The cast holds because only connector rows are editable; FormItemCategory's caption and
		// ID are read-only.
		ConnectorNode arrowNode = (ConnectorNode) this.selectedItem;
		if (propKey.equals("caption"))
		{
			return;
		} else
		{
			FormItemCategory form = (FormItemCategory) newValue;
			// NONE maps back to null, undoing the substitution in refreshProperties; choosing NONE
			// for pass calls setPassStatus(arrowNode, null), and setSourceStatus takes the status
			// before the node.
			if (form == FormItemCategory.NONE)
			{
				form = null;
			}
			if (propKey.equals("source"))
			{
				this.owner.setSourceStatus(form, arrowNode);
			} else if (propKey.equals("pass"))
			{
				this.owner.setPassStatus(arrowNode, form);
			} else if (propKey.equals("unPass"))
			{
				this.owner.setFailStatus(arrowNode, form);
			}
		}
		this.owner.designCanvas.repaint();
	}

	/**
	 * The remaining listener methods return null: no action result, bill key or field collection.
	 */
	public final Object doAction(String picRef, JTable table, Object propKey)
	{
		return null;
	}

	public final String getCurrentBillkey()
	{
		return null;
	}

	public final Object getMetaFieldCollection()
	{
		return null;
	}
}
