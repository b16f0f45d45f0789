package unnamed;

import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.intf.IResourceTreeMgr;
import com.vellelia.myerp.uicontroldesign.wizard.IWizardPane;

import java.util.Hashtable;

/**
 * Single-page wizard that adds a Java source file through the resource tree manager.
 */
public final class JavaSourceWizard extends WizardPaneSetBase {
    private NewJavaSourceWizardPane page = new NewJavaSourceWizardPane();

    public JavaSourceWizard() {
        super("Java源文件");
        this.wizardPanes = new IWizardPane[]{this.page};
    }

    @Override
    public final int getWizardType() {
        return 4;
    }

    @Override
    public final void setInitParameter(Hashtable parameters) {
        // Null parameters leave the page as it is.
        if (parameters != null) {
            NewJavaSourceWizardPane pane = this.page;
            String configName = (String) parameters.get("configName");
            // A missing or empty config name falls back to the default one; if no combo item
            // matches exactly, the selection stays unchanged.
            if (configName == null || configName.length() == 0) {
                configName = "主配置";
            }

            for (int i = 0; i < pane.configCombo.getItemCount(); ++i) {
                String item;
                if ((item = (String) pane.configCombo.getItemAt(i)).equals(configName)) {
                    pane.configCombo.setSelectedIndex(i);
                    break;
                }
            }

            this.page.packageField.setText((String) parameters.get("packageName"));
        }
    }

    @Override
    public final int getGroupID() {
        return 2;
    }

    @Override
    public final String getGroupTitle() {
        return "源文件";
    }

    @Override
    public final Object doFinish() {
        NewJavaSourceWizardPane pane = this.page;
        IResourceTreeMgr mgr = DesignerUtil.getResourceTreeMgr();
        String configName = (String) pane.configCombo.getSelectedItem();
        String packageName = pane.packageField.getText();
        String className = pane.classNameField.getText();
        Object baseType;
        // A missing base type or interface selection is passed on as an empty string, not null.
        String baseTypeName = (baseType = pane.baseTypeCombo.getSelectedItem()) == null ? "" : baseType.toString();
        Object interfaceType;
        mgr.addJavaSource(configName, packageName, className, baseTypeName,
                (interfaceType = pane.interfaceTypeCombo.getSelectedItem()) == null ? "" : interfaceType.toString());
        return null;
    }

    @Override
    public final boolean checkBeforeFinish() {
        // Finishing is allowed only when the page's input validates.
        return this.page.validateInput();
    }
}
