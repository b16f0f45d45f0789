/*
 * Combo-box item listener that asks the owner to fill driver defaults, but only while
 * owner.loading is true; otherwise events are ignored. Any failure is printed and swallowed, so
 * selection changes never throw from here.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * 下拉框选择改变监听器 — 重新加载项
 * 
 * 仅在配置界面已启用时响应。
 */
final class ReloadItemListener implements ItemListener
{
    private DesignerConfigApplet owner = null;

    ReloadItemListener(DesignerConfigApplet applet)
    {
        this.owner = applet;
    }

    @Override
    public final void itemStateChanged(ItemEvent e)
    {
        if (!this.owner.loading)
        {
            return;
        }

        try
        {
            owner.fillDriverDefaults();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
}
