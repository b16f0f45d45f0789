/*
 * Button handler that passes the editor pane's current graph-model selection to that same pane's
 * removeElement. Any Throwable, errors included, is printed and shown via App.showErrorBox rather
 * than propagating into the event thread.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 按钮监听器 — 从编辑区删除宿主中选中的元素，出错时显示错误框
 */
final class ApplyValueListener implements ActionListener
{
    /** 主设计面板引用 */
    private MgtDesignMainPane2 owner = null;

    ApplyValueListener(MgtDesignMainPane2 pane)
    {
        this.owner = pane;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        try
        {
            this.owner.editorPane.removeElement(this.owner.editorPane.graph.getModel().getSelected());
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            App.showErrorBox(t);
        }
    }
}
