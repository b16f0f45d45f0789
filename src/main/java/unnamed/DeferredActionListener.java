package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * 延迟执行监听器 — 通过 SwingUtilities.invokeLater 将 TabCloser 调度到事件队列中执行
 */
final class DeferredActionListener implements ActionListener
{
    /** 所属的 TabMouseHandler2 */
    final TabMouseHandler2 host;

    DeferredActionListener(TabMouseHandler2 handler)
    {
        this.host = handler;
    }

    /**
     * 按钮点击回调 — 调度一个 TabCloser 到 Swing 事件队列
     * 
     * @param e 按钮点击事件
     */
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // invokeLater queues the TabCloser, so it runs on the event thread only after this click
        // handler has returned.
        SwingUtilities.invokeLater(new TabCloser(this));
    }
}
