/*
 * Cancels a NewBiReportDialog: on any action it clears reportCode, reportName and cubeName, so
 * code reading them after the dialog closes sees null, then disposes the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisposeOnActionListener implements ActionListener {

    private NewBiReportDialog owner;


    DisposeOnActionListener(NewBiReportDialog owner) {

        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.owner.reportCode = null;
        this.owner.reportName = null;
        this.owner.cubeName = null;
        this.owner.dispose();
    }
}
