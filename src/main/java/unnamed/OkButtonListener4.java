/*
 * Handles OK on the dialog: marks it confirmed and saves the field text before disposing, so code
 * reading the dialog after it closes sees both values.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkButtonListener4 implements ActionListener {

    private SlopeAngleDialog owner;

    OkButtonListener4(SlopeAngleDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.owner.confirmed = true;
        this.owner.angleValue = this.owner.angleField.getText();
        this.owner.dispose();
    }
}
