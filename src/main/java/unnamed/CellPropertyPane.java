/*
 * Shows and edits properties for the cells selected in a ControlGrid2 form grid. update stores the
 * grid, its model and the normalized selected span, then calls refresh to rebuild the rows. Row
 * properties appear when the span's top index is above zero and column properties when its left
 * index is above zero, plus a few rows that apply only in special cases. Each property added is
 * also kept in propertyList, so two later passes can fill every row with the value shared by the
 * whole selection and then attach option lists or editability.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.IPropPane;
import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.ERowType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.struct.PropListItem;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;

public final class CellPropertyPane extends PropertyTable implements IPropPane {
    IPropertyCallBack callBack = null;
    ControlGrid2 grid = null;
    private BillFormTableModel2 model = null;
    CellSpan2 selection = null;
    /**
     * Mirrors, in order, the properties whose rows the last refresh added; the value and option
     * passes iterate this list, not the table.
     */
    private ArrayList propertyList = null;

    /**
     * Starts true, is set false at the start of refresh and set true again after both passes
     * finish.
     */
    boolean refreshing = true;

    public CellPropertyPane(IPropertyCallBack callBack) {
        this.callBack = callBack;
        propertyList = new ArrayList();
        addPropListener(new GridPropertyListener(this));
    }

    public final JComponent toComponent() {
        return this;
    }

    public final void update(Object object) {
        clear();
        grid = (ControlGrid2) object;
        // Cleared before the null check so that a null grid leaves no stale span behind.
        selection = null;
        if (grid == null) {
            return;
        }
        model = grid.getModel();
        selection = BillGridHelper2.normalizeSpan(grid.getGrid().getSelectedCellSpan());

        refresh();
    }

    public final void refresh() {
        refreshing = false;
        if (grid == null) {
            return;
        }

        // Table rows and propertyList are cleared together so they stay in step for the passes
        // below.
        clear();
        propertyList.clear();

        if (selection.top > 0) {
            addTitleRow("Common", "行属性");
            addPropertyRows(EControlProperty.rowPropertyList);
            propertyList.addAll(EControlProperty.rowPropertyList);

            // Grouping rows are offered only when exactly one row is selected and that row is a
            // subtotal row.
            if (selection.top == selection.bottom) {
                BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(model);
                ERowType rowType = helper.getRowType(selection.top);
                if (rowType == ERowType.etSUBTOTALROW) {
                    addPropertyRow(EControlProperty.groupField.toString(), EControlProperty.groupField.getPropertyKey(),
                            CommonImplements.getImplement(EControlProperty.groupField.getEditorType()), null,
                            EControlProperty.groupField.getOptions());
                    propertyList.add(EControlProperty.groupField);

                    addPropertyRow(EControlProperty.groupDes.toString(), EControlProperty.groupDes.getPropertyKey(),
                            CommonImplements.getImplement(EControlProperty.groupDes.getEditorType()), null,
                            EControlProperty.groupDes.getOptions());
                    propertyList.add(EControlProperty.groupDes);
                }
            }
        }

        if (selection.left > 0) {
            addTitleRow("Common", "列属性");
            addPropertyRows(EControlProperty.columnPropertyList);
            propertyList.addAll(EControlProperty.columnPropertyList);

            // The grid icon row appears only when all selected columns share a non-blank
            // epLevelValue; mixed or missing values come back as null from getCommonValue.
            String epValue = (String) getCommonValue(EControlProperty.epLevelValue);
            if (!StringUtil.isBlankOrNull(epValue)) {
                addPropertyRow(EControlProperty.gridIcon.toString(), EControlProperty.gridIcon.getPropertyKey(),
                        CommonImplements.getImplement(EControlProperty.gridIcon.getEditorType()), null,
                        EControlProperty.gridIcon.getOptions());
                propertyList.add(EControlProperty.gridIcon);
            }
        }

        // Runs after all rows exist, because setCellValueAt finds a row by the property's name.
        for (Iterator iterator = propertyList.iterator(); iterator.hasNext();) {
            EControlProperty controlProperty = (EControlProperty) iterator.next();
            Object objValue = getCommonValue(controlProperty);
            setCellValueAt(controlProperty.toString(), objValue);
        }

        for (Iterator iterator = propertyList.iterator(); iterator.hasNext();) {
            EControlProperty controlProperty = (EControlProperty) iterator.next();
            if (controlProperty == EControlProperty.groupField) {
                BillFormTableModel2 dataModelTmp = model;
                ArrayList configList = new ArrayList();
                BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(dataModelTmp);
                // A result of zero or below counts as no data row, and the group field then gets a
                // null option list.
                int row = helper.findFirstDataRow();
                PropListItem[] listItems = null;
                if (row <= 0) {
                    listItems = null;
                } else {
                    configList.add(new PropListItem("", "无分组"));
                    // Column 0 is skipped. Item-ID fields and blank keys are left out, and a field
                    // with Key qty and Caption Quantity becomes the item labelled qty Quantity,
                    // placed after the leading no-grouping entry that has an empty key.
                    for (int j = 1; j < dataModelTmp.getColumnCount(); j++) {
                        BillMetaField fieldData = (BillMetaField) dataModelTmp.getExtendedData(row, j);
                        if (fieldData != null) {
                            String fieldKey = fieldData.Key;
                            EBillFieldType fieldType = fieldData.FieldType;
                            if (fieldType == EBillFieldType.ebftItemID
                                    || fieldType == EBillFieldType.ebftMultiItemID) {
                                continue;
                            }
                            if (StringUtil.isBlankOrStrNull(fieldKey)) {
                                continue;
                            }
                            configList.add(new PropListItem(fieldKey, fieldKey + " "
                                    + (fieldData.Caption == null ? "" : fieldData.Caption)));
                        }
                    }
                    listItems = (PropListItem[]) configList.toArray(new PropListItem[0]);
                }

                setCellConfigDataAt(controlProperty.toString(), listItems);
            } else if (controlProperty == EControlProperty.groupDes) {
                BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(model);
                // The group description stays editable only while the selected top row has a
                // non-blank group field.
                String groupField = (String) helper.getRowProperty(EControlProperty.groupField, selection.top);
                if (StringUtil.isBlankOrStrNull(groupField)) {
                    setCellEditable(controlProperty.toString(), false);
                }
            }
        }
        refreshing = true;
    }

    /**
     * Returns the value shared by each row (row properties) or each column (column properties) of
     * the selection, comparing every value with the first one through equals. A, A gives A; A, B
     * gives null; a null value returns null at once. A property of neither kind gives null.
     */
    private Object getCommonValue(EControlProperty property) {

        Object propValue = null, lastValue = null;
        BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(model);

        if (property.isRowProperty()) {
            for (int r = selection.top; r <= selection.bottom; r++) {
                propValue = helper.getRowProperty(property, r);
                if (propValue == null) {
                    return propValue;
                }
                if (lastValue == null) {
                    lastValue = propValue;
                }
                if (!propValue.equals(lastValue)) {
                    return null;
                }
            }
        } else if (property.isColumnProperty()) {
            for (int c = selection.left; c <= selection.right; c++) {
                propValue = helper.getColumnProperty(property, c);
                if (propValue == null) {
                    return propValue;
                }
                if (lastValue == null) {
                    lastValue = propValue;
                }
                if (!propValue.equals(lastValue)) {
                    return null;
                }
            }
        }
        return propValue;
    }

    private void addPropertyRows(ArrayList rowProperties) {
        for (Iterator it = rowProperties.iterator(); it.hasNext();) {
            EControlProperty property = (EControlProperty) it.next();
            // Unlike the single rows added in refresh, these rows also pass the property's enabled
            // flag.
            addPropertyRow(property.toString(), property.getPropertyKey(), CommonImplements.getImplement(property.getEditorType()), null, property.getOptions(), property.isEnabled());
        }
    }
}
