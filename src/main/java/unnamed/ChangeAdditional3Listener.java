/*
 * Button handler for additional item 3. It asks DesignerConfigApplet.chooseDirectory for a path,
 * checks it with DesignerConfigUtil under the fixed "change" kind, and only then writes it into
 * pathField3. A blank or null path, or a failed check, leaves both fields as they were.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 附加项3 配置更改监听器
 * 
 * 读取输入的配置路径，非空且校验通过后写入附加项3路径字段；
 * 名称字段为空时自动填入 "additional_3"。
 */
final class ChangeAdditional3Listener implements ActionListener
{
    /** 外层配置界面引用 */
    private DesignerConfigApplet owner;

    ChangeAdditional3Listener(DesignerConfigApplet applet)
    {
        this.owner = applet;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        String configPath = DesignerConfigApplet.chooseDirectory(owner);
        if (StringUtil.isBlankOrNull(configPath))
        {
            return;
        }

        if (!DesignerConfigUtil.validateConfigPath(configPath, "change"))
        {
            return;
        }

        owner.pathField3.setText(configPath);

        // 自动填充默认名称
        if (StringUtil.isBlankOrNull(owner.nameField3.getText()))
        {
            owner.nameField3.setText("additional_3");
        }
    }
}
