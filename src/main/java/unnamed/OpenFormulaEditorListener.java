/*
 * Forwards a button click straight to the form's formula editor. It makes no checks of its own.
 */
package unnamed;

import com.vellelia.myerp.report.ReportDesignForm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  封装业务定义表单(ReportDesignForm)的打开公式编辑器按钮的点击事件监听器
 */
public final class OpenFormulaEditorListener implements ActionListener {
    private ReportDesignForm form;

    public OpenFormulaEditorListener(ReportDesignForm form) {
        this.form = form;
    }

    public void actionPerformed(ActionEvent evt) {
        form.openFormulaEditor();
    }
}
