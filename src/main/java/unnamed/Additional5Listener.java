package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 附加项5 配置路径选择监听器
 *
 * 选择目录，非空且校验通过后写入附加项5路径字段；
 * 名称字段为空时自动填入 "additional_5"。
 */
final class Additional5Listener implements ActionListener
{
    /** 外层配置界面引用 */
    private DesignerConfigApplet owner;

    Additional5Listener(DesignerConfigApplet applet)
    {
        this.owner = applet;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // A cancelled chooser gives "" and changes nothing.
        String configPath = DesignerConfigApplet.chooseDirectory(owner);
        if (StringUtil.isBlankOrNull(configPath))
        {
            return;
        }

        if (!DesignerConfigUtil.validateConfigPath(configPath, "change"))
        {
            return;
        }

        owner.pathField5.setText(configPath);

        if (StringUtil.isBlankOrNull(owner.nameField5.getText()))
        {
            owner.nameField5.setText("additional_5");
        }
    }
}
