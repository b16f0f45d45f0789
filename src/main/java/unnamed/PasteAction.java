/*
 * Swing action that forwards to the form designer panel's paste; any Throwable from it is printed
 * and shown in an error box instead of reaching the event dispatcher.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PasteAction extends AbstractAction {
    private FormDesignerPanel formDesignerPanel;//目标容器
    
    PasteAction(FormDesignerPanel formDesignerPanel)
    {
        super();
        this.formDesignerPanel = formDesignerPanel;
    }         
    
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        try {
            PasteAction.this.formDesignerPanel.paste(); //执行FormDesignerPanel的粘贴操作
        } catch (Throwable e) {
            e.printStackTrace();
            App.showErrorBox(e);
        }
    }

    /**
     * Delegates to the one-argument constructor; the byte is not used.
     */
    PasteAction(FormDesignerPanel formDesignerPanel, byte b)
    {
        this(formDesignerPanel);
    }
}
