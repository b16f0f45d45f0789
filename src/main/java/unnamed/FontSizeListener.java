/*
 * Sets the size chosen in the form's combo on each cell of the selected grid span, keeping each
 * cell's font name and style, then redraws the grid. Nothing changes outside editing mode or when
 * there is no selection.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.report.ReportDesignForm;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  封装业务定义表单(ReportDesignForm)的字号修改事件监听器
 */
public final class FontSizeListener implements ActionListener {
    private ReportDesignForm form;

    public FontSizeListener(ReportDesignForm form) {
        this.form = form;
    }

    /**
     *  对选中单元格的字号进行修改
     */
    public void actionPerformed(ActionEvent e) {
        if (!form.editing)
            return;
        // Unboxing the selected item needs the combo to hold Integer values. A null selection
        // would throw here, before any cell is touched.
        int size = (Integer) form.fontSizeCombo.getSelectedItem();
        BillFormEditorPanel ui = form.editor;
        CellSpan2 selection = ui.grid.getSelectedCellSpan();
        if (selection == null) {
            return;
        }

        for (int row = selection.top; row <= selection.bottom; row++) {
            for (int col = selection.left; col <= selection.right; col++) {
                // A cell without its own font takes the grid font's name and style as its base.
                Font oldFont = ui.grid.getCellFont(row, col);
                if (oldFont == null)
                    oldFont = ui.grid.getGridFont();
                Font newFont = new Font(oldFont.getName(), oldFont.getStyle(), size);
                ui.grid.setCellFont(row, col, newFont);
            }
        }
        ui.grid.redraw();
    }
}
