/*
 * A table cell renderer that draws every cell's text centered. Each call sets the alignment and
 * then hands off to DefaultTableCellRenderer, which returns this same component for every cell.
 * Neither constructor keeps its arguments.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

final class CenterAlignRenderer extends DefaultTableCellRenderer {
    @Override // javax.swing.table.TableCellRenderer
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The alignment is set again on each call, so every cell this renderer draws comes out
        // centered whatever its value.
        setHorizontalAlignment(SwingConstants.CENTER);
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    private CenterAlignRenderer(PolygonTemplateDialog polygonTemplateDialog) {
    }

    /**
     * The byte argument is only there to reach the private constructor, and it is discarded.
     */
    CenterAlignRenderer(PolygonTemplateDialog polygonTemplateDialog, byte marker) {
        this(polygonTemplateDialog);
    }
}
