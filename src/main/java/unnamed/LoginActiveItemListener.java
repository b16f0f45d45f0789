/*
 * Item listener that tells the login to handle a role change whenever a selection changes while
 * the login is active.
 */
package unnamed;

import com.vellelia.myerp.core.Login;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class LoginActiveItemListener implements ItemListener {
    private Login login;

    public LoginActiveItemListener(Login login) {
        this.login = login;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        if (this.login.isActive()) {
            Login.onRoleChanged(this.login);
        }

    }
}
