/*
 * Bridge between property panes and the bill designer. Panes report each property edit through the
 * method matching its target. They read the bill's metadata tables, field collections, data source
 * model and form through the getters.
 */
package com.vellelia.myerp.uicontroldesign.bill.prop;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;

import java.util.ArrayList;

import unnamed.BillDataSourceModel;
import unnamed.LabelledValue;

public interface IPropertyCallBack
{
	void panelPropertyChanged(IBillFormPanel aTargetForm, int aEPropID, Object aValue);

	/**
	 * Control and grid changes take an EControlProperty, while bill table changes take an
	 * EBillProperty and panel changes a plain int property id.
	 */
	void ControlPropertyChanged(ArrayList controls, EControlProperty property, Object value);
	void BillPropertyChanged(IPropPane aPane, BillMetaLinkedTable aTable, EBillProperty property, Object value);
	void GridPropertyChanged(ControlGrid2 agrid, EControlProperty property, CellSpan2 cell, Object value);
	void EmbeddablePropertyChanged(ControlGrid2 agrid, EControlProperty property, IGridEmbeddable embeddable, Object value);

	BillDataSourceModel getDataSourceModel();
	void refreshPropertyPane();
	BillMetaLinkedTable getViewMetaLinkedTable();
	BillMetaLinkedTable getQueryMetaLinkedTable();
	BillMetaLinkedTable getQueryViewMetaLinkedTable();
	BillMetaTable getMetaTable();
	BillMetaLinkedTable getMetaLinkedTable();

	/**
	 * Reports whether a data source field is to be treated as a view property.
	 */
	void fireIsViewPropertyChanged(String dataSource, String dataSourceField, boolean isViewProperty);
	
	//获取所有字典项
	LabelledValue[] getAllDictionaryItem();
	
	BillForm getBillForm();
	
	//连接的数据元发生改变时调用
	void onDataSourceModelChanged();

	BillMetaFieldCollection getMetaFields();
	
	/**
	 * Returns the fields for the data rows of the given grid model, unlike getMetaFields, which
	 * takes no argument.
	 */
	BillMetaFieldCollection getDataRowMetaFields(BillFormTableModel2 gridModel);

}
