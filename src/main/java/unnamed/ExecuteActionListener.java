/*
 * Button handler that calls redo on the owner's editor pane. Any Throwable, errors included, is
 * printed and reported through App.showErrorBox instead of reaching the event thread.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 按钮监听器 — 对编辑区执行 redo()，出错时显示错误框
 */
final class ExecuteActionListener implements ActionListener
{
    /** 主设计面板引用 */
    private MgtDesignMainPane2 owner = null;

    ExecuteActionListener(MgtDesignMainPane2 pane)
    {
        this.owner = pane;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        try
        {
            this.owner.editorPane.redo();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            App.showErrorBox(t);
        }
    }
}
