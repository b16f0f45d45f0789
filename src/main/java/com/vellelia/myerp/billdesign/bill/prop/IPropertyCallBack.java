/*
 * Callback a property pane uses to push an edited value back to the form being designed and to
 * read that form's metadata. Each change method takes the edited target, a property identifier and
 * the new value as a plain Object, so the receiver must know which type to expect for each
 * property. The getters expose the BillForm, its table list, metadata tables, field collections
 * and dictionary items.
 */
package com.vellelia.myerp.billdesign.bill.prop;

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

import unnamed.BillMetaTableList;
import unnamed.LabelledValue;

/**
 * 属性修改后，回调修改
 */
public interface IPropertyCallBack {

  /**
   * The property arrives as a raw int here, unlike the typed EControlProperty and EBillProperty
   * used by the methods below.
   */
  public void panelPropertyChanged(IBillFormPanel panel, int propID, Object value);

  /**
   * 改变控件的属性
   */
  public void ControlPropertyChanged(ArrayList controlList,
      EControlProperty control, Object value);

  /**
   * 改变BillTable的属性
   */
  public void BillPropertyChanged(IPropPane propPane, BillMetaLinkedTable dataSource,
      EBillProperty property, Object value);

  /**
   * 改变Grid2的属性
   */
  public void GridPropertyChanged(ControlGrid2 grid, EControlProperty control,
      CellSpan2 rect, Object value);

  public void EmbeddablePropertyChanged(ControlGrid2 grid,
      EControlProperty control, IGridEmbeddable embeddable, Object value);

  /**
   * 返回单据的表数据模型
   */
  public BillMetaTableList getDataSourceModel();
  public BillMetaFieldCollection getMetaFields();
  /**
   * Unlike getMetaFields, this takes a grid table model, so the result can depend on that model.
   */
  public BillMetaFieldCollection getDataRowMetaFields(BillFormTableModel2 model);
  
  /**
   * 刷新属性窗口
   */
  public void refreshPropertyPane();

  public BillMetaLinkedTable getViewMetaLinkedTable();

  public BillMetaLinkedTable getQueryMetaLinkedTable();

  public BillMetaLinkedTable getQueryViewMetaLinkedTable();

  public BillMetaTable getMetaTable();

  public BillMetaLinkedTable getMetaLinkedTable();

  public void fireIsViewPropertyChanged(String number, String id,
      boolean isView);

  public LabelledValue[] getAllDictionaryItem();
  
  public BillForm getBillForm();

  public void onDataSourceModelChanged();
}
