/*
 * Refreshes the login's server list through Login.refreshServersSafely on every action, whatever
 * its source, ignoring the event itself.
 */
package unnamed;

import com.vellelia.myerp.core.Login;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class LoginActionListener implements ActionListener {
    private Login login;

    public LoginActionListener(Login login) {
        this.login = login;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Login.refreshServersSafely(login);
    }
}
