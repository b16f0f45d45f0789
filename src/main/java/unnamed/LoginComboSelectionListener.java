/*
 * Keeps login.corpId in step with the company combo by mapping its selected index into the
 * parallel corpIds list.
 */
package unnamed;

import com.vellelia.myerp.core.Login;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class LoginComboSelectionListener implements ItemListener
{
    private Login login;

    public LoginComboSelectionListener(Login login)
    {
        this.login = login;
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        if (!login.isActive())
        {
            return;
        }

        if (Login.getCorpCombo(login).getItemCount() == 0)
        {
            return;
        }

        // Runs on both deselect and select events, after skipping inactive logins and empty
        // combos; index 2 yields corpIds.get(2).
        login.corpId = ((Integer) Login.getCorpIds(login).get(Login.getCorpCombo(login).getSelectedIndex())).intValue();
    }
}
