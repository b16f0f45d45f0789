/*
 * Saves the initial and audited status chosen in the settings dialog's two combo boxes into
 * BillDesignSetting, then closes the dialog.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveStatusListener implements ActionListener {
    private ConfigSettingsDialog panel = null;

    SaveStatusListener(ConfigSettingsDialog panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // A null selection in either box throws an exception before the dialog is disposed.
        BillDesignSetting.setInitStatus(this.panel.initStatusBox.getSelectedItem().toString());
        BillDesignSetting.setAuditedStatus(this.panel.auditedStatusBox.getSelectedItem().toString());
        this.panel.dispose();
    }
}
