package com.vellelia.myerp.billform.prop;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Base of the value-column implements: one object serves as both editor and renderer of a
 * property row.
 */
public abstract class BasicImplement extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

	private static final long serialVersionUID = 1L;
}
