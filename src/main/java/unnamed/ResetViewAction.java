/*
 * Action that returns the push design pane to mode 0 and leaves the pointer button as the only
 * selected one of the three buttons.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 恢复指针模式
 * 
 * 将模式设为 0，选中指针按钮，取消另外两个按钮的选中
 */
final class ResetViewAction extends AbstractAction
{
    private PushDesignPane owner = null;

    private ResetViewAction(PushDesignPane pushPane)
    {
        super();
        this.owner = pushPane;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        owner.searchPane.setMode(0);
        owner.pointerButton.setSelected(true);
        owner.billButton.setSelected(false);
        owner.linkButton.setSelected(false);
    }

    /**
     * The byte argument is ignored; this constructor is the package-visible way to reach the
     * private one.
     */
    ResetViewAction(PushDesignPane pushPane, byte b)
    {
        this(pushPane);
    }
}
