/*
 * Focus listener for the user code field. On focus it selects the field's text. When focus leaves
 * an active login window and the typed code differs from the last one seen, ignoring case, it
 * reloads and refreshes the role list.
 */
package unnamed;

import com.vellelia.myerp.core.Login;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public final class LoginFocusListener implements FocusListener {
    private Login login;

    public LoginFocusListener(Login login) {
        this.login = login;
    }

    @Override
    public final void focusGained(FocusEvent event) {
        Login.getUserCodeField(this.login).selectAll();
    }

    @Override
    public final void focusLost(FocusEvent event) {
        if (this.login.isActive()) {
            String userCode = Login.getUserCodeField(this.login).getText();
            if (!userCode.equalsIgnoreCase(this.login.userCode)) {
                try {
                    // A failed reload only prints its trace; the list is still refreshed and the
                    // code still stored.
                    Login.reloadRoles(this.login, false);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                Login.refreshRoleList(this.login);
            }

            // The comparison ignores case, so a change of letter case alone does not reload, yet
            // the stored code still takes the new casing.
            this.login.userCode = userCode;
        }
    }
}
