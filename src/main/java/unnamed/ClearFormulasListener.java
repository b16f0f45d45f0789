/*
 * Forwards a button click straight to the form's formula clearing. It makes no checks of its own,
 * so the form does all the work.
 */
package unnamed;

import com.vellelia.myerp.report.ReportDesignForm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  封装业务定义表单(ReportDesignForm)的清除公式按钮的点击事件监听器
 */
public final class ClearFormulasListener implements ActionListener {
    private ReportDesignForm form;

    public ClearFormulasListener(ReportDesignForm form) {
        this.form = form;
    }

    public void actionPerformed(ActionEvent evt) {
        form.clearFormulas();
    }
}
