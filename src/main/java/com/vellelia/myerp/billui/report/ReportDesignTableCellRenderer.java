package com.vellelia.myerp.billui.report;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of one report cell. It shows the cell's value in the cell's font when it has one;
 * colors and alignment are the ones the cell sets on this renderer.
 */
public class ReportDesignTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private TableCell cell;

	public ReportDesignTableCellRenderer(TableCell cell) {
		this.cell = cell;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Component c = super.getTableCellRendererComponent(table, cell.getValue(), isSelected, hasFocus, row, column);
		if (cell.getFont() != null) {
			c.setFont(cell.getFont());
		}
		return c;
	}
}
