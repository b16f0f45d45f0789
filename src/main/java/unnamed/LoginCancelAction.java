package unnamed;

import com.vellelia.myerp.core.Login;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel button: closes the login without logging in.
 */
public final class LoginCancelAction implements ActionListener {
    private Login login;

    public LoginCancelAction(Login login) {
        this.login = login;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.login.close();
    }
}
