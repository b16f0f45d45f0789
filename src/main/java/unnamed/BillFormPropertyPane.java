/*
 * Property grid for the grid control that is selected in the bill form designer. update binds a
 * ControlGrid2 and its table model, then calls refresh to rebuild every row. refresh adds title
 * rows and property rows from fixed EControlProperty lists and records each added property in
 * propertyItems. It then copies each current value from the control through
 * ControlPropertyAccessor, and finally adjusts editability and drop-down options for particular
 * property numbers. The callback supplies the meta table and the data source model, so it must be
 * set whenever refresh runs with a bound control.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.IPropPane;
import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.struct.PropListItem;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;

/**
 * BillForm设计器,表格->UI控件属性面板.
 */
public final class BillFormPropertyPane extends PropertyTable implements IPropPane {
    IPropertyCallBack callBack = null;
    ControlGrid2 gridControl = null;
    BillFormTableModel2 tableModel = null;
    /**
     * Each EControlProperty added as a row during the last refresh, in row order; both loops in
     * refresh walk this list, so values and editor changes reach exactly the rows that exist.
     */
    private ArrayList propertyItems = null;
    /**
     * Cleared at the start of refresh and set again only after all values and editors have been
     * applied.
     */
    boolean refreshing = true;
	  

    public BillFormPropertyPane(IPropertyCallBack callBack) {
        this.callBack = callBack;
		this.propertyItems = new ArrayList();
        // The listener is given this pane, so it can reach the bound control and the flag above.
        this.addPropListener(new FormPropertyListener(this));
    }
    
    @Override
    public final JComponent toComponent() {
        return this;
    }

    @Override
    public final void update(Object control) {
        // Clearing before binding means a null control leaves an empty pane with no rows left over
        // from the previous control.
        this.clear();
        this.gridControl = (ControlGrid2)control;
        if (this.gridControl != null) {
            this.tableModel = this.gridControl.getModel();
            this.refresh();
        }

    }

    @Override
    public final void refresh() {
    	this.refreshing = false;
    	// With no bound grid there is nothing to read values from, so the rows are left as they
    	// are.
    	if(this.gridControl==null) { return;}
        this.clear();
        // The list is reset together with the rows; without this, properties from an earlier
        // refresh would be visited again by the loops below.
        propertyItems.clear();
        
        this.addTitleRow("Common", "表格属性");
        BillMetaTable metaTable = this.callBack.getMetaTable();
        EBillTableType tableType = metaTable.TableType;
        // The direction row is added only for table types other than report and multi-bill, so for
        // those two types the later loops never see it.
        if (tableType != EBillTableType.ebttReport //报表
        		&& tableType != EBillTableType.ebttMultiBill ) {
            final EControlProperty property = EControlProperty.dtlDirection;
            // Unlike addPropertyRows, this call uses the overload without an enabled flag.
            this.addPropertyRow(
            		property.toString(),
            		property.getCaption(),
                    CommonImplements.getImplement(property.getEditorType()),
					null,
                    property.getOptions());
            this.propertyItems.add(property);
        }

        
        // The default and check-rule lists are static on EControlProperty; addAll only copies
        // their entries into propertyItems and leaves the lists unchanged.
        ArrayList items = EControlProperty.gridDefaultPropertyList;
        addPropertyRows(items);
        this.propertyItems.addAll(items);

        this.addTitleRow("Common","表格数据源");
        ArrayList checkrule = EControlProperty.checkRulePropertyList;
        this.addPropertyRows(checkrule);
        this.propertyItems.addAll(checkrule);
        Iterator valueIterator = propertyItems.iterator();

        EControlProperty propertyItem;
        Object oValue;
                
        // Values are written by the property's string key, which is the same key that was passed
        // to addPropertyRow, so each value lands on its own row.
        while (valueIterator.hasNext()) {
            propertyItem = (EControlProperty) valueIterator.next();
            oValue = this.getPropertyValue(propertyItem);
            
            
            this.setCellValueAt(propertyItem.toString(), oValue);
        }

        Iterator editorIterator = propertyItems.iterator();

        // 按属性编号调整可编辑状态和下拉选项
        while (editorIterator.hasNext()) {
        	propertyItem = (EControlProperty) editorIterator.next();
            // The switch matches on the numeric code from propertyItem.get(); only properties
            // added above can reach it, so a code missing from those lists is never handled.
            switch (propertyItem.get()) {
	            case 34:
	            	// This row is always read-only, whatever its value.
	            	this.setCellEditable(propertyItem.toString(), false);
	                break;
	            case 53:
	            	// Worked example: with 2 source tables the options are key 0 (no data source),
	            	// keys 1 and 2 (one per table) and key 3 (the new-table entry).
	            	int sourceCount = this.callBack.getDataSourceModel().getTableCount();
	                int autoMaxNo =sourceCount;
	
	                ArrayList tableNames = new ArrayList();
	                tableNames.add(new PropListItem("0", "无数据源"));
	                for (int i = 1; i <= autoMaxNo; i++) {
	                    tableNames.add(new PropListItem("" + i, "第" + i + "张表"));
	                }
	                // The increment gives the new-table option the key one past the last existing
	                // table.
	                autoMaxNo ++;
	                tableNames.add(new PropListItem(autoMaxNo + "", "*新增*"));
	                
	                PropListItem[] tableNameArray = (PropListItem[]) tableNames.toArray(new PropListItem[0]);
	
	                this.setCellConfigDataAt(
	                		propertyItem.toString(),
	                		tableNameArray);
	            	break;
	            case 94:
	            	// This row stays editable only when the control's treeHasCheck value converts
	            	// to true; the value is read fresh from the control, not from the grid cell.
	            	if (!VariantConvertor.toBoolean(this.getPropertyValue(EControlProperty.treeHasCheck))) {
	                        this.setCellEditable(propertyItem.toString(),
	                        		false);
	            	}
	                break;
	            default:
	                break;
            }
        }
        this.refreshing = true;
    }
    
    /**
     * Reads the live value from the bound grid control; it needs gridControl to be set.
     */
    private Object getPropertyValue(EControlProperty controlProperty) {
        Object value = ControlPropertyAccessor.getControlProperty(this.gridControl, controlProperty);
        return value;
    }

    /**
     * Unlike the direction row, rows added here also pass each property's isEnabled flag.
     */
    private void addPropertyRows(ArrayList p) {
        Iterator iterator = p.iterator();
        while (iterator.hasNext()) {
            EControlProperty prop = (EControlProperty) iterator.next();
            this.addPropertyRow(
            		prop.toString(),
                    prop.getCaption(),
                    CommonImplements.getImplement(prop.getEditorType()),
                    null,
                    prop.getOptions(),
                    prop.isEnabled());
        }
    }
}
