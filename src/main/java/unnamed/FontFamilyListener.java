/*
 * Sets the font family chosen in the form's combo on each cell of the selected grid span, keeping
 * each cell's style and size, then redraws the grid. Nothing changes outside editing mode or when
 * there is no selection.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.report.ReportDesignForm;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  封装业务定义表单(ReportDesignForm)的字体名称修改事件监听器
 */
public final class FontFamilyListener implements ActionListener {

    private ReportDesignForm form;

    public FontFamilyListener(ReportDesignForm form) {
        this.form = form;
    }

    /**
     *  对选中单元格的字体名称进行修改
     */
    public void actionPerformed(ActionEvent e) {
        if (!form.editing)
            return;
        // The selected item is cast to String, so the combo must hold font names as strings.
        String s = (String) form.fontFamilyCombo.getSelectedItem();
        BillFormEditorPanel ui = form.editor;
        CellSpan2 selection = ui.grid.getSelectedCellSpan();
        if (selection == null) {
            return;
        }

        for (int row = selection.top; row <= selection.bottom; row++) {
            for (int col = selection.left; col <= selection.right; col++) {
                // A cell without its own font takes the grid font as its base, so its style and
                // size come from the grid.
                Font oldFont = ui.grid.getCellFont(row, col);
                if (oldFont == null)
                    oldFont = ui.grid.getGridFont();
                Font newFont = new Font(s, oldFont.getStyle(), oldFont.getSize());
                ui.grid.setCellFont(row, col, newFont);
            }
        }
        ui.grid.redraw();
    }
}
