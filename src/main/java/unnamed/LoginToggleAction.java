/*
 * Action listener that flips a Login's extended mode: each event reads the current mode through
 * Login.isExtendedMode and writes back its negation, so two events restore the original mode.
 */
package unnamed;

import com.vellelia.myerp.core.Login;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class LoginToggleAction implements ActionListener {

    private Login login;

    public LoginToggleAction(Login login) {
        this.login = login;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Login.setExtendedModeOf(this.login, !Login.isExtendedMode(this.login));
    }
}
