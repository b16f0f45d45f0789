/*
 * Forwards item state changes to Login.handleDataSourceChange only while the login is active;
 * events arriving otherwise are dropped.
 */
package unnamed;

import com.vellelia.myerp.core.Login;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class LoginItemStateListener implements ItemListener {
    private Login login;

    public LoginItemStateListener(Login login) {
        this.login = login;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (login.isActive()) {
            Login.handleDataSourceChange(login);
        }
    }
}
