/*
 * Key listener for the login's server field. Pressing Enter reloads the server list from the
 * field's current text, and any error is shown in an error box instead of being thrown on.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.Login;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public final class LoginEnterKeyListener implements KeyListener {
    private Login login;

    public LoginEnterKeyListener(Login login) {
        this.login = login;
    }

    @Override
    public final void keyPressed(KeyEvent event) {
        try{
            if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                Login.reloadServers(this.login, Login.getServerField(this.login).getText());
            }
        } catch(Throwable e){
            App.showErrorBox(e);
        }

    }

    /**
     * Release and typed events are ignored, so Enter acts only when it is pressed.
     */
    @Override
    public final void keyReleased(KeyEvent event) {
    }

    @Override
    public final void keyTyped(KeyEvent event) {
    }
}
