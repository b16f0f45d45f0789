/*
 * A property table for the bill form designer, usable as a shared instance. setMetaTable stores a
 * linked table and rebuilds one row for each property allowed for its TableType, then fills each
 * row with the table's current value. setOwner must be called first, because the rebuild asks the
 * owner whether all rows must be locked. The constructor registers a BillPropertyTableListener,
 * and editPropertyValue opens a text dialog for the note property only.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.uicontroldesign.bill.prop.EBillProperty;
import com.vellelia.myerp.uicontroldesign.bill.prop.IPropPane;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public final class BillPropertyPane extends PropertyTable implements IPropPane
{
	BillMetaLinkedTable metaTable = null;
	private ArrayList visibleProperties = null;
	/**
	 * False only while refresh() is rebuilding the rows, and true the rest of the time.
	 */
	boolean refreshing = true;
	BillDesignPanel2 owner;
	private static BillPropertyPane instance = null;
	private AbstractDesignChildPane propTab;

	public BillPropertyPane(){
		super();
		super.addPropListener(new BillPropertyTableListener(this));
	}
	
	public final void setOwner(BillDesignPanel2 panel) 
	{
		this.owner = panel;
	}

	public final void setMetaTable(BillMetaLinkedTable table){
		this.metaTable = table;
		refresh();
	}
//	按表类型重新生成属性行并填充属性值
	private void reloadProperties() {
		visibleProperties = EBillProperty.getPropertiesByTableType(this.metaTable.TableType);
		// Rows are added in a first pass with their default values and filled in a second pass, so
		// every row exists before any value is set.
		super.clear();
		for(Iterator iterator = visibleProperties.iterator(); iterator.hasNext(); ){
			EBillProperty property = (EBillProperty)iterator.next();
			addPropertyRow(property.toString(), property.getPropertyKey(), CommonImplements.getImplement(property.getType()), null, property.getDefaultValue());
		}
		for(Iterator iterator = visibleProperties.iterator(); iterator.hasNext();){
			EBillProperty property = (EBillProperty)iterator.next();
			setCellValueAt(property.toString(), BillTablePropertyAccessor.getProperty(this.metaTable, property));
			// The key property is always read-only, and when owner.isEditableBill() returns true
			// every row is read-only too.
			if(property == EBillProperty.key)
				setCellEditable(property.toString(), false);
			if(this.owner.isEditableBill())
				setCellEditable(property.toString(), false);
		}
	}
	
	@Override
	public final void refresh(){
		refreshing = false;
		reloadProperties();
		refreshing = true;
	}

	@Override
	public final JComponent toComponent(){
		return this;
	}
	
	@Override
	public final void update(Object obj){
	}

//	获得静态实例，尚未创建时返回null
	public static BillPropertyPane peekInstance(){
		return instance;
	}

//	获得静态实例，如果没有的话，就会创建一个
	public static BillPropertyPane getInstance(){
		if (instance == null) {
			instance = new  BillPropertyPane();
		}
		return instance;
	}
//	将本实例包装成Tab页
	public final AbstractDesignChildPane getTabItem(){
		if (propTab == null) {
			propTab = new ControlPropertyNode(this, "表单属性", "billProp.gif");
		}
		return propTab;
	}

//	注释属性弹出文本编辑对话框，返回编辑结果；其它属性返回null
	static Object editPropertyValue(BillPropertyPane pane, String propertyKey, JTable table, Object value){
		Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, table);
		// The key is compared ignoring case. The dialog's owner is the table's enclosing Frame,
		// which is null if there is none, and its text is read once setVisible returns.
		if (propertyKey.equalsIgnoreCase(EBillProperty.note.toString())) {
			TextEditDialog dialog = new TextEditDialog(frame, "注释", (String) value);
			dialog.setVisible(true);
			return dialog.text;
		}
		return null;
	}

}
