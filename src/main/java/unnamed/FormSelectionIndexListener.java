/*
 * Stores the index combo's choice in the form as a one-based selection index. The first item gives
 * 1, and no selection (index -1) gives 0.
 */
package unnamed;

import com.vellelia.myerp.report.ReportDesignForm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  封装业务定义表单(ReportDesignForm)的选区索引变化事件监听器
 */
public final class FormSelectionIndexListener implements ActionListener {
    private ReportDesignForm form;

    public FormSelectionIndexListener(ReportDesignForm form) {
        this.form = form;
    }

    public void actionPerformed(ActionEvent evt) {
        form.selectionIndex = form.indexCombo.getSelectedIndex() + 1;
    }
}
