package com.vellelia.myerp.billui.report;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellRenderer;

/**
 * Paints a ReportDesignTable row by row, drawing a merged cell once over its whole span from
 * its top-left cell; cells covered by a merge are skipped.
 */
public class ReportDesignTableUI extends BasicTableUI {

	@Override
	public void paint(Graphics g, JComponent c) {
		Rectangle clip = g.getClipBounds();
		int firstRow = table.rowAtPoint(new Point(0, clip.y));
		int lastRow = table.rowAtPoint(new Point(0, clip.y + clip.height));
		if (firstRow == -1) {
			firstRow = 0;
		}
		if (lastRow == -1) {
			lastRow = table.getRowCount() - 1;
		}
		ReportDesignTableModel model = (ReportDesignTableModel) table.getModel();
		// each merged cell is painted once, from its anchor, which may lie above the clip
		Set<Long> painted = new HashSet<>();
		for (int row = firstRow; row <= lastRow; row++) {
			for (int column = 0; column < table.getColumnCount(); column++) {
				int[] anchor = model.visibleCell(row, column);
				if (!painted.add(Long.valueOf(((long) anchor[0] << 32) | anchor[1]))) {
					continue;
				}
				Rectangle cellRect = table.getCellRect(anchor[0], anchor[1], true);
				if (cellRect.intersects(clip)) {
					paintCell(g, cellRect, anchor[0], anchor[1]);
				}
			}
		}
	}

	private void paintCell(Graphics g, Rectangle cellRect, int row, int column) {
		int spacingHeight = table.getRowMargin();
		int spacingWidth = table.getColumnModel().getColumnMargin();

		Color color = g.getColor();
		g.setColor(table.getGridColor());
		g.drawRect(cellRect.x, cellRect.y, cellRect.width - 1, cellRect.height - 1);
		g.setColor(color);

		cellRect.setBounds(cellRect.x + spacingWidth / 2, cellRect.y + spacingHeight / 2,
				cellRect.width - spacingWidth, cellRect.height - spacingHeight);

		if (table.isEditing() && table.getEditingRow() == row && table.getEditingColumn() == column) {
			Component component = table.getEditorComponent();
			component.setBounds(cellRect);
			component.validate();
		} else {
			TableCellRenderer renderer = table.getCellRenderer(row, column);
			Component component = table.prepareRenderer(renderer, row, column);
			if (component.getParent() == null) {
				rendererPane.add(component);
			}
			rendererPane.paintComponent(g, component, table, cellRect.x, cellRect.y, cellRect.width, cellRect.height,
					true);
		}
	}
}
