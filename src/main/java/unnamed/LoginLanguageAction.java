package unnamed;

import com.vellelia.myerp.core.Login;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Language button: lets the user choose the language of the login.
 */
public final class LoginLanguageAction implements ActionListener {
    private Login login;

    public LoginLanguageAction(Login login) {
        this.login = login;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Login.chooseLanguage(this.login);
    }
}
