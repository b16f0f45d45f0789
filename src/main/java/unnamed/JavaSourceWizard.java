/*
 * Single-page wizard that collects settings for a new Java source file. On finish, it passes the
 * configuration, package, class, base type and interface names to the resource tree manager's
 * addJavaSource. setInitParameter preselects the page's fields from a parameter table, and
 * checkBeforeFinish defers to the page's validateInput. The fixed numbers from getWizardType and
 * getGroupID, together with the group title, place the wizard among the others.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.intf.IResourceTreeMgr;
import com.vellelia.myerp.uicontroldesign.wizard.IWizardPane;

import java.util.Hashtable;

public final class JavaSourceWizard extends WizardPaneSetBase {
    private NewJavaSourceWizardPane page = new NewJavaSourceWizardPane();

    public JavaSourceWizard() {
        super("Java源文件");
        // The page is the only pane, so the wizard has exactly one step.
        this.wizardPanes = new IWizardPane[]{this.page};
    }

    @Override
    public final int getWizardType() {
        return 4;
    }

    @Override
    public final void setInitParameter(Hashtable parameters) {
        if (parameters != null) {
            String configName = (String) parameters.get("configName");
            // A missing or empty configName falls back to a fixed default configuration name.
            if (configName == null || configName.length() == 0) {
                configName = "主配置";
            }

            // Selects the first combo item equal to the name; if none matches, the current
            // selection is left unchanged.
            for (int i = 0; i < this.page.configCombo.getItemCount(); ++i) {
                String item;
                if ((item = (String) this.page.configCombo.getItemAt(i)).equals(configName)) {
                    this.page.configCombo.setSelectedIndex(i);
                    break;
                }
            }

            // Runs even without a packageName entry, in which case null is passed to setText.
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
        IResourceTreeMgr mgr = DesignerUtil.getResourceTreeMgr();
        String configName = (String) this.page.configCombo.getSelectedItem();
        String packageName = this.page.packageField.getText();
        String className = this.page.classNameField.getText();
        Object baseType;
        // Null selections in the base type and interface combos become empty strings; any other
        // selected item is passed on via toString.
        String baseTypeName = (baseType = this.page.baseTypeCombo.getSelectedItem()) == null ? "" : baseType.toString();
        Object interfaceType;
        mgr.addJavaSource(configName, packageName, className, baseTypeName,
                (interfaceType = this.page.interfaceTypeCombo.getSelectedItem()) == null ? "" : interfaceType.toString());
        return null;
    }

    @Override
    public final boolean checkBeforeFinish() {
        return this.page.validateInput();
    }
}
