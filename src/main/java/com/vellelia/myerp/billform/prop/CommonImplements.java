package com.vellelia.myerp.billform.prop;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.uicontroldesign.EProperty;

import java.awt.Frame;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import unnamed.CheckListCellEditor;
import unnamed.ComboCellEditor;
import unnamed.FormulaCellEditor;
import unnamed.ImageCellEditor;
import unnamed.NumberCellEditor;
import unnamed.PropListCellEditor;
import unnamed.PropListCellEditor2;
import unnamed.PropertyCellEditor;
import unnamed.PropertyCellEditor2;
import unnamed.PropertyCellEditor3;

/**
 * Shared pieces of the property tables: the caption renderer, the value implement for each editor
 * type, the formula editor set by the running designer, and the context a formula editor needs,
 * read from the listeners of a PropertyTable.
 */
public class CommonImplements {

	/** 标题列渲染器 */
	public static final TableCellRenderer LabelRenderer = new DefaultTableCellRenderer();

	private static IFormulaEdit formulaEditor = null;

	/**
	 * Returns a new implement for the editor type: 1 option list, 4 option list with formula, 5
	 * and 16 combo, 7 formula, 8 image, 10 name/value list, 11 and 12 dialog button, 13 check list,
	 * 15 searchable combo, 17 integer; any other type is an editable text cell.
	 */
	public static BasicImplement getImplement(int editorType) {
		switch (editorType) {
		case 1:
			return new PropListCellEditor();
		case 4:
			return new PropListCellEditor2();
		case 5:
			return new ComboCellEditor(false);
		case 7:
			return new FormulaCellEditor();
		case 8:
			return new ImageCellEditor();
		case 10:
			return new PropertyCellEditor2();
		case 11:
		case 12:
			return new PropertyCellEditor(false);
		case 13:
			return new CheckListCellEditor();
		case 15:
			return new PropertyCellEditor3(true);
		case 16:
			return new ComboCellEditor(true);
		case 17:
			return new NumberCellEditor(false);
		default:
			return new PropertyCellEditor(true);
		}
	}

	public static void setFormulaEditor(IFormulaEdit editor) {
		formulaEditor = editor;
	}

	public static IFormulaEdit getFormulaEditor() {
		return formulaEditor;
	}

	public static IFormulaEdit getFormulaEdit() {
		return formulaEditor;
	}

	public static IFormulaEdit getFormulaEditorInstance() {
		return formulaEditor;
	}

	public static IFormulaEdit getFormulaDialog() {
		return formulaEditor;
	}

	/**
	 * The formula editor as an IFormulaEdit2, or null when the one set is a plain IFormulaEdit.
	 */
	public static com.vellelia.myerp.uicontroldesign.expressioninput.IFormulaEdit2 getFormulaEdit2() {
		if (formulaEditor instanceof com.vellelia.myerp.uicontroldesign.expressioninput.IFormulaEdit2) {
			return (com.vellelia.myerp.uicontroldesign.expressioninput.IFormulaEdit2) formulaEditor;
		}
		return null;
	}

	/**
	 * The frame that holds the table, or the shared root frame when it is not in a frame.
	 */
	public static Frame getAncestorFrame(JTable table) {
		return JOptionPane.getFrameForComponent(table);
	}

	public static Frame getBillForm(JTable table) {
		return getAncestorFrame(table);
	}

	/**
	 * The bill key from the first listener of the table, or "" when there is none.
	 */
	public static String getTableText(JTable table) {
		IPropertyTableListener l = firstListener(table);
		return l == null ? "" : l.getCurrentBillkey();
	}

	public static String getCurrentObject(JTable table) {
		return getTableText(table);
	}

	public static String getFormulaOwner(JTable table) {
		return getTableText(table);
	}

	/**
	 * The meta field collection from the first listener of the table, or null.
	 */
	public static Object getTableValue(JTable table) {
		IPropertyTableListener l = firstListener(table);
		return l == null ? null : l.getMetaFieldCollection();
	}

	public static Object getFormulaContext(JTable table) {
		return getTableValue(table);
	}

	public static Object getFormulaField(JTable table) {
		return getTableValue(table);
	}

	/**
	 * The edited meta object from the first IPropertyTableListener2 of the table, or null.
	 */
	public static KeyPairObject getTableKeyPair(JTable table) {
		IPropertyTableListener2 l = firstListener2(table);
		return l == null ? null : l.getMetaObject();
	}

	public static KeyPairObject getFormulaName(JTable table) {
		return getTableKeyPair(table);
	}

	/**
	 * The property of row key from the first IPropertyTableListener2 of the table, or null.
	 */
	public static EProperty getTableEditProperty(JTable table, String key) {
		IPropertyTableListener2 l = firstListener2(table);
		return l == null ? null : l.getProperty(key);
	}

	public static EProperty getCellKey(JTable table, String key) {
		return getTableEditProperty(table, key);
	}

	private static IPropertyTableListener firstListener(JTable table) {
		if (table instanceof PropertyTable) {
			Iterator<IPropertyTableListener> it = ((PropertyTable) table).iteratorListener();
			if (it.hasNext()) {
				return it.next();
			}
		}
		return null;
	}

	private static IPropertyTableListener2 firstListener2(JTable table) {
		if (table instanceof PropertyTable) {
			Iterator<IPropertyTableListener> it = ((PropertyTable) table).iteratorListener();
			while (it.hasNext()) {
				IPropertyTableListener l = it.next();
				if (l instanceof IPropertyTableListener2) {
					return (IPropertyTableListener2) l;
				}
			}
		}
		return null;
	}
}
