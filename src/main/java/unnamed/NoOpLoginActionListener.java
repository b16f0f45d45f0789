/*
 * Action listener that takes a Login, keeps nothing, and does nothing on any event.
 */
package unnamed;

import com.vellelia.myerp.core.Login;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class NoOpLoginActionListener implements ActionListener {
    public NoOpLoginActionListener(Login login) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
