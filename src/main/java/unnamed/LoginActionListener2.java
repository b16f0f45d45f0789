/*
 * Action listener that calls performLogin on the given Login for every action event and ignores
 * the event's details.
 */
package unnamed;

import com.vellelia.myerp.core.Login;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class LoginActionListener2 implements ActionListener {
    private Login login;

    public LoginActionListener2(Login login) {
        this.login = login;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.login.performLogin();
    }
}
