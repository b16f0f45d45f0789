/*
 * Applies the form's italic check box to every cell in the grid's selected span, keeping each
 * cell's font name, size and other style bits, then redraws the grid. It does nothing unless the
 * form is in editing mode and a span is selected.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.report.ReportDesignForm;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  封装业务定义表单(ReportDesignForm)的修改字体的斜体样式事件监听器
 */

public final class ItalicToggleListener implements ActionListener {
    private ReportDesignForm form;

    public ItalicToggleListener(ReportDesignForm form) {
        this.form = form;
    }

    /**
     *  对选中单元格的字体的斜体样式进行修改
     */
    public void actionPerformed(ActionEvent e) {
        if (!form.editing) {
            return;
        }
        BillFormEditorPanel ui = form.editor;
        boolean state = form.italicCheckBox.isSelected();
        CellSpan2 selection = ui.grid.getSelectedCellSpan();
        if (selection == null) {
            return;
        }

        for (int row = selection.top; row <= selection.bottom; row++) {
            for (int col = selection.left; col <= selection.right; col++) {
                // A cell with no font of its own starts from the grid font, so after this loop
                // every cell in the span holds an explicit font.
                Font oldFont = ui.grid.getCellFont(row, col);
                if (oldFont == null)
                    oldFont = ui.grid.getGridFont();
                // Only the ITALIC bit changes. A BOLD style of 1 becomes 3 when the box is
                // checked, and 3 goes back to 1 when it is cleared.
                int style = oldFont.getStyle();
                if (state) {
                    style |= Font.ITALIC;
                } else {
                    style &= (~Font.ITALIC);
                }
                Font newFont = new Font(oldFont.getName(), style, oldFont.getSize());
                newFont = new Font(oldFont.getName(), style, oldFont.getSize());
                ui.grid.setCellFont(row, col, newFont);
            }
        }
        ui.grid.redraw();
    }
}
