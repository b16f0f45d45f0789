/*
 * Key listener that reloads and refreshes the login's role list on a key press whenever the user
 * code field differs, ignoring case, from the last code seen.
 */
package unnamed;

import com.vellelia.myerp.core.Login;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public final class LoginKeyListener implements KeyListener {
    private Login login;

    public LoginKeyListener(Login login) {
        this.login = login;
    }

    @Override
    public final void keyPressed(KeyEvent event) {
        // On keyPressed the field does not yet hold the character of the key being pressed, so the
        // comparison sees the text as it stood before that key.
        String userCode = Login.getUserCodeField(this.login).getText();
        if (!userCode.equalsIgnoreCase(this.login.userCode)) {
            try {
                // Reload failures only print a trace; the role list is refreshed and the code is
                // stored regardless.
                Login.reloadRoles(this.login, false);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            Login.refreshRoleList(this.login);
        }

        this.login.userCode = userCode;
    }

    @Override
    public final void keyReleased(KeyEvent event) {
    }

    @Override
    public final void keyTyped(KeyEvent event) {
    }
}
