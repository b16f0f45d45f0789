/*
 * Renders the head table of a bill document as HTML table rows for a web page, leaving the
 * enclosing table element to the caller. createComponents places one web control per shown head
 * field into a grid sized by the head panel's first child panel. buildValueMap reads the first
 * record of the head row set into a map from upper-cased column names to display strings. doRender
 * then walks the grid row by row, fills each control from that map and wraps it in a td that
 * carries its spans and size.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUICommon;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.web.Mixed;
import com.vellelia.myerp.web.unitdata.WebButton;
import com.vellelia.myerp.web.unitdata.WebComboBox;
import com.vellelia.myerp.web.unitdata.WebComponent;
import com.vellelia.myerp.web.unitdata.WebDate;
import com.vellelia.myerp.web.unitdata.WebDicComboBox;
import com.vellelia.myerp.web.unitdata.WebText;

import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;

// 表单内容的布局罗列
public class PortalFormLayout {
    private BillDocument document;

    public PortalFormLayout(BillDocument document) {
        this.document = document;
    }

    // 以下代码针对于Web页面需要的格式化html代码输出
    /**
     * 按照布局顺序依次输出节点值，格式化输出为HTML代码，但是缺少<table>和</table>
     */
    public String doRender(MBillContext mCtx) throws SQLException
    {
        String result = "";
        StringBuffer div = new StringBuffer();

        BillMetaLinkedTable headMeta = document.getMetaTable();
        // Keys are upper-cased column names, so a control finds its value only when its name
        // matches in upper case; otherwise it gets a Mixed built from null.
        HashMap result_Value = this.buildValueMap(headMeta);

        WebComponent[][] panel = createComponents(headMeta);

        for (WebComponent[] line : panel) {
            div.append("<tr>");
            for (WebComponent component : line) {
                // Empty grid cells still emit an empty td, so every row writes exactly Cols cells.
                if (component != null && component instanceof WebComponent) {
                    div.append("<td");
                    div.append(" colspan=\"");
                    div.append(component.getColspan());
                    div.append("\"");
                    div.append(" rowspan=\"");
                    div.append(component.getRowspan());
                    div.append("\"");
                    div.append(" width=\"");
                    div.append(component.getWidth());
                    div.append("\"");
                    div.append(" height=\"");
                    div.append(component.getHeight());
                    div.append("\"");
                    div.append(">");
                    component.setValue(new Mixed(result_Value.get(component.getName())));
                    div.append(component.toDom());
                    div.append("</td>");
                } else {
                    div.append("<td></td>");
                }
            }
            div.append("</tr>");
        }
        result = div.toString();
        return result;
    }

    /**
     * 创建渲染组件，按照表头的元数据Panel定义进行组织输出
     */
    private static WebComponent[][] createComponents(BillMetaLinkedTable meta) {
        // The grid size comes from the first child panel; a field whose top or left falls outside
        // Rows or Cols makes the assignment below throw ArrayIndexOutOfBoundsException.
        WebComponent[][] panel = new WebComponent[meta.Panel.FirstSonPanel.Rows][meta.Panel.FirstSonPanel.Cols];

        BillMetaFieldCollection headFields = meta.MetaFields;
        for (int i = 0, size = headFields.Count(); i < size; i++) {
            BillMetaField headField = headFields.Item(i);
            BillMetaUICommon uicomm = headField.getUICommon();
            // Fields with no UI metadata, or whose VisibleWhen is exactly the string False, are
            // skipped; other VisibleWhen expressions are not evaluated here.
            if (uicomm == null) continue;
            if ("False".equals(uicomm.VisibleWhen)) continue;
            if (uicomm.PanelKey == null || uicomm.PanelKey == "") {
                continue;
            }
            WebComponent render;
            // Dictionary, combo box, date-time and picture-button fields get their own control
            // classes; every other control type renders as text.
            if (headField.ControlType == EControlType.etDICTIONARY) {
                render = new WebDicComboBox();
            } else if (headField.ControlType == EControlType.etCOMBOBOX) {
                render = new WebComboBox();
            } else if (headField.ControlType == EControlType.etDATETIME) {
                render = new WebDate();
            } else if (headField.ControlType == EControlType.etPICTUREBUTTON) {
                render = new WebButton();
            } else {
                // 绝大多数MAP控件均为Text输出为html，只有对结构多变性才需要做个性化代码插入
                render = new WebText();
            }

            render.setName(uicomm.getMetaName());
            // The field's width and height, counted in grid cells, become the column and row
            // spans, and its top and left give its grid position.
            render.setColspan(uicomm.width);
            render.setRowspan(uicomm.height);
            render.setTop(uicomm.top);
            render.setLeft(uicomm.left);
            // Width and height come from the panel's per-column and per-row size lists, indexed by
            // the field's left column and top row.
            render.setWidth(new Mixed(meta.Panel.FirstSonPanel.ColWidth.get(uicomm.left))); // 为了显示出布局效果，在此将panel的宽度带来
            render.setHeight(new Mixed(meta.Panel.FirstSonPanel.RowHeight.get(uicomm.top)));
            panel[uicomm.top][uicomm.left] = render;

        }
        return panel;
    }

    /**
     * 从BillDocument中提取出指定表第一条记录中的值，存入到一个Map中保存输出
     * 
     * @param meta 表的元数据定义，包含有字段
     * @return 一个包含此表中所有字段值的Map(key=字段名，value=字段值）
     * @throws SQLException
     */
    private HashMap buildValueMap(BillMetaLinkedTable meta) throws SQLException {
        HashMap result_Value = new HashMap();

        // Reads the row set the document keeps at the head table's bill-ID index; a null row set
        // yields an empty map.
        BKRowSet rst = document.getRst(meta.getBillIDTableIndex());
        if (rst != null) {
            // Rewinds first so the first record is read wherever an earlier reader left the
            // cursor; only that one record is used.
            rst.bkBeforeFirst();
            ResultSetMetaData md = rst.getMetaData();
            int fieldnum = md.getColumnCount();
            if (rst.bkNext()) {
                for (int i = 1; i <= fieldnum; i++) {
                    String strKey = md.getColumnName(i);

                    int type = md.getColumnType(i);
                    // DATE columns are formatted as yyyy-MM-dd and TIMESTAMP columns use
                    // DateUtil's format with a null pattern. Null dates and null values are left
                    // out of the map. The continue keeps date columns from being read again as
                    // objects.
                    if (type == java.sql.Types.DATE || type == java.sql.Types.TIMESTAMP) {
                        Date dt = rst.bkGetDate(strKey);
                        if (dt != null) {
                            if (type == java.sql.Types.TIMESTAMP) {
                                result_Value.put(strKey.toUpperCase(), DateUtil.format(dt, null));
                            } else {
                                result_Value.put(strKey.toUpperCase(), DateUtil.format(dt, "yyyy-MM-dd"));
                            }
                        }
                        continue;
                    }
                    Object o = rst.bkGetObject(strKey);
                    if (o != null) {
                        result_Value.put(strKey.toUpperCase(), o.toString());
                    }

                }
            }
        }
        return result_Value;
    }

}
