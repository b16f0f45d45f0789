package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Centres the vertex list cells and highlights the row of the vertex selected on the dialog's
 * canvas. Rows number the vertices consecutively across all polygons, as the canvas fills them.
 */
final class VertexCellRenderer extends DefaultTableCellRenderer {
    private PolygonTemplateDialog dialog;

    private VertexCellRenderer(PolygonTemplateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (row == selectedVertexRow()) {
            this.setForeground(Color.white);
            this.setBackground(new Color(Integer.parseInt("0066a7", 16)));
            isSelected = false;
        } else {
            this.setForeground(Color.black);
            this.setBackground(Color.white);
        }
        // 0 is SwingConstants.CENTER.
        this.setHorizontalAlignment(SwingConstants.CENTER);
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    private int selectedVertexRow() {
        PolygonEditorPanel canvas = this.dialog.canvas;
        if (canvas == null || canvas.selectedPoint == null) {
            return -1;
        }
        int row = 0;
        for (int i = 0; i < canvas.selectedPoint[0] && i < canvas.polygons.size(); i++) {
            row += canvas.polygons.get(i).npoints;
        }
        return row + canvas.selectedPoint[1];
    }

    VertexCellRenderer(PolygonTemplateDialog dialog, byte unused) {
        this(dialog);
    }
}
