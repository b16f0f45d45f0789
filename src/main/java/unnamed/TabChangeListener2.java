/*
 * Loads the form's formulas when its tabbed pane switches to the second tab (index 1). Changes on
 * any other tabbed pane, or to any other tab, have no effect.
 */
package unnamed;

import com.vellelia.myerp.report.ReportDesignForm;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  封装业务定义表单(ReportDesignForm)的page面板切换事件监听器
 */
public final class TabChangeListener2 implements ChangeListener {
    private ReportDesignForm form;

    public TabChangeListener2(ReportDesignForm form) {
        this.form = form;
    }

    public void stateChanged(ChangeEvent evt) {
        JTabbedPane source = (JTabbedPane) evt.getSource();
        // The identity check means only the form's own tabbed pane can trigger loading.
        if (source != form.tabbedPane) {
            return;
        }
        int index = source.getSelectedIndex();
        if (index == 1) { // formula
            form.loadFormula();
        }
    }
}
