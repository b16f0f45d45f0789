/*
 * Action listener that ignores both its owner and every event it receives.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 无操作ActionListener
 */
final class NoOpActionListener6 implements ActionListener {

  NoOpActionListener6(BillDesignPanel2 owner) {
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
  }

}
