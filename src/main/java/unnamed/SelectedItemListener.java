/*
 * Item listener on the config-name combo. While owner.loading is true, it maps the combo's
 * selected index to the string at the same position in configNameList and asks the owner to load
 * that config.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * 下拉框选择改变监听器
 * 
 * 取出所选项对应的字符串并交给配置界面处理，仅在配置界面已启用时响应。
 */
final class SelectedItemListener implements ItemListener
{
    private DesignerConfigApplet owner = null;

    SelectedItemListener(DesignerConfigApplet applet)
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
            int selectedIndex = owner.configNameCombo.getSelectedIndex();
            // Relies on configNameList sharing the combo's order; a failed lookup or load is
            // caught below and only printed.
            String entry = (String) owner.configNameList.get(selectedIndex);
            owner.loadConfig(entry);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
}
