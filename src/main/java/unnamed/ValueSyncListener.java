/*
 * Action listener that, on every action event, reloads its BillFormContext owner and passes the
 * owner's own current isShowTables result back into reload.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 数值同步事件处理
 *
 */
final class ValueSyncListener implements ActionListener {

    private BillFormContext owner;

//*********************************************************************
    ValueSyncListener(final BillFormContext owner) {
        this.owner = owner;
    }

//*********************************************************************
    @Override
    public final void actionPerformed(final ActionEvent e) {
        owner.reload(owner.isShowTables());
    }
}
