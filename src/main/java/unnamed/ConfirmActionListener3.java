/*
 * Forwards every button action to the owning SubOptPanel2 by calling its searchNext method.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmActionListener3 implements ActionListener {
    private SubOptPanel2 owner;
    /**
     * 构造函数
     * @param optPanel SubOptPanel2
     */
    ConfirmActionListener3(SubOptPanel2 optPanel) {
        this.owner = optPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        this.owner.searchNext();
    }
}
