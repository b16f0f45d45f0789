/*
 * Property grid for the designer's canvas selection: refreshProperties rebuilds the rows from the
 * selected node, with read-only caption and ID for an AuditGroup, or a read-only caption plus
 * three status pickers for a ConnectionLine. Because the constructor registers the table as its
 * own listener, edits to those pickers come back through cellchanged, which forwards them to
 * billForm and repaints the canvas. billForm must be set before refreshProperties runs, and the
 * node remembered there is the one cellchanged later updates.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.IPropertyTableListener;
import com.vellelia.myerp.billform.prop.PropertyTable;

import javax.swing.JTable;

/**
 * 属性表格 
 */
public final class BillStatusPropertyTable extends PropertyTable 
               implements IPropertyTableListener
{
	protected WorkFlowDesigner3 billForm = null;
	private DesignItem          selectedNode          = null;
    
	BillStatusPropertyTable(){
		super();
		// Self-registration is what routes picker edits into cellchanged below.
		this.addPropListener(this);
	}

	protected final void refreshProperties() {
		this.clear();
		BillDesignCanvas canvas = billForm.canvas;
		// Remembered so that later edits apply to the node that was shown, not to whatever the
		// canvas selects afterwards.
		this.selectedNode = canvas.selected;
		if(this.selectedNode instanceof AuditGroup){
			AuditGroup auditGroup = (AuditGroup)selectedNode;
			this.addTitleRow("Property", "状态属性");
			this.addPropertyRow("caption","状态描述",null ,CommonImplements.LabelRenderer, auditGroup.text, null);
			this.addPropertyRow("ID",     "状态标识",null ,CommonImplements.LabelRenderer, auditGroup.id, null);
			this.setCellEditable("caption", false);
			this.setCellEditable("ID", false);
		} else if(this.selectedNode instanceof ConnectionLine){
			ConnectionLine connection = (ConnectionLine)this.selectedNode;
			this.addTitleRow("Property", "操作属性");
			this.addPropertyRow("caption","审批操作描述",null ,CommonImplements.LabelRenderer, connection.text, null);
			// A null end is shown as the NONE sentinel so the picker always has a value; the
			// editor from getImplement(10) offers the visible status nodes as choices, and the
			// same applies to the pass and unPass rows.
			this.addPropertyRow("source"  ,"来源状态",CommonImplements.getImplement(10),
					CommonImplements.LabelRenderer, 
					connection.startShape == null ? AuditGroup.NONE : connection.startShape, billForm.getVisibleStatusNodes());
			this.addPropertyRow("pass"    ,"审批通过状态",CommonImplements.getImplement(10),
					CommonImplements.LabelRenderer, 
					connection.endShape == null ? AuditGroup.NONE : connection.endShape, billForm.getVisibleStatusNodes());
			this.addPropertyRow("unPass"  ,"审批不通过状态",CommonImplements.getImplement(10),
					CommonImplements.LabelRenderer, 
					connection.middleShape == null ? AuditGroup.NONE : connection.middleShape, billForm.getVisibleStatusNodes());
			this.setCellEditable("caption", false);
		}	
		this.repaint();
	}
	
	@Override
	public final void cellchanged(JTable table, String colkey, Object value) {
		// Only the connection rows leave cells editable, so the remembered node is a
		// ConnectionLine whenever an edit arrives.
		ConnectionLine connection = (ConnectionLine)this.selectedNode;
		AuditGroup status = (AuditGroup)value;
		// The NONE sentinel goes back to null before reaching billForm.
		if(status == AuditGroup.NONE)
			status = null;
		
		// Note the argument order: setActionSource takes the status first, while the pass and fail
		// setters take the connection first.
		if(colkey.equals("source"))
			billForm.setActionSource(status, connection);
		else if(colkey.equals("pass"))
			billForm.setActionPassStatus(connection, status);		
		else if(colkey.equals("unPass"))
			billForm.setActionFailStatus(connection, status);
		
		billForm.canvas.repaint();
	}

	/**
	 * The remaining listener callbacks have nothing to supply here and return null.
	 */
	@Override
	public final String getCurrentBillkey() {
		return null;
	}

	@Override
	public final Object getMetaFieldCollection() {
		return null;
	}

	@Override
	public final Object doAction(String colkey, JTable table, Object value) {
		return null;
	}
}
