/*
 * Button handler that asks for a directory and puts it into the main directory field. This happens
 * only when DesignerConfigUtil accepts the path under the owner's mode and the path is not blank.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 主配置路径同步监听器
 * 
 * 读取输入的配置路径，按 mainDirKind 校验通过且非空时写入主配置路径字段。
 */
final class ValueSyncListener2 implements ActionListener
{
    /** 外层配置界面引用 */
    private DesignerConfigApplet owner;

    ValueSyncListener2(DesignerConfigApplet applet)
    {
        this.owner = applet;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        String configPath = DesignerConfigApplet.chooseDirectory(owner);

        // Validation uses owner.mode rather than a fixed kind and runs before the blank check, so
        // a null or blank path is still passed to validateConfigPath.
        if (!DesignerConfigUtil.validateConfigPath(configPath, owner.mode))
        {
            return;
        }

        if (!StringUtil.isBlankOrNull(configPath))
        {
            owner.mainDirField.setText(configPath);
        }
    }
}
