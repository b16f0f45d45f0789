/*
 * Puts the design pane of the given toolbar manager into its select-cell operation state whenever
 * the bound menu item or button fires.
 */
package unnamed;

import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.JToolBarTableManage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 将操作状态设为0的菜单项监听器
 */
public final class OptStateZeroListener implements ActionListener {

    private JToolBarTableManage manage;

    public OptStateZeroListener(final JToolBarTableManage manage) {
        this.manage = manage;
    }

    public final void actionPerformed(ActionEvent e) {
        manage.designPane.setOptState(IOptContext.SELECT_CELL);
    }

}
