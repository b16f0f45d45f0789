package unnamed;

import com.vellelia.myerp.core.Login;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the login dialog closes the login.
 */
public final class LoginWindowListener extends WindowAdapter {
    private Login login;

    public LoginWindowListener(Login login) {
        this.login = login;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        this.login.close();
    }
}
