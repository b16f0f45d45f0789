/*
 * Action listener that, each time it fires, opens the about dialog for the pane it holds through a
 * static call on BillDesignMainPane.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *帮助。
 *
 */
public final class BillDesignCommandF implements ActionListener
{
    // 所属组件：
    private BillDesignMainPane pane = null;

    /**
     * 构造器
     * 
     * @param pane
     */
    public BillDesignCommandF(BillDesignMainPane pane)
    {
        // The pane is kept only so it can be handed to showAboutDialog on every event.
        this.pane = pane;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // 帮助：
        BillDesignMainPane.showAboutDialog(this.pane);
    }
}
