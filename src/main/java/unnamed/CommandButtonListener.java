/*
 * Sends a click on a custom design command button to the form's command handler, together with the
 * button and its command id.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.report.JDesignCmdButton;
import com.vellelia.myerp.report.ReportDesignForm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  封装业务定义表单(ReportDesignForm)的自定义按钮的点击事件监听器
 */
public final class CommandButtonListener implements ActionListener {
    private ReportDesignForm form;

    public CommandButtonListener(ReportDesignForm form) {
        this.form = form;
    }

    public void actionPerformed(ActionEvent evt) {
        try {
            // The event source must be a JDesignCmdButton. A ClassCastException from another
            // source, like any failure inside doCmd, is caught and shown in an error box.
            JDesignCmdButton button = (JDesignCmdButton) evt.getSource();
            form.doCmd(button, button.getCmdID());
        } catch (Throwable e) {
            App.showErrorBox(e);
        }
    }
}
