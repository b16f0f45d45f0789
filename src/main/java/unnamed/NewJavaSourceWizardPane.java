/*
 * Wizard pane that collects the settings for a new Java source file: a configuration, a package
 * name, a class name and a base class or interface. The constructor lays out labelled fields and
 * fills the configuration combo from ClassIndex's scanner groups. validateInput then checks the
 * entries in a fixed order. It shows a message box for the first problem and returns false, or
 * returns true when every check passes.
 */
package unnamed;

import com.vellelia.myerp.mid.Config;
import com.vellelia.myerp.uicontroldesign.wizard.IWizardPane;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class NewJavaSourceWizardPane extends JPanel implements IWizardPane {

    public NewJavaSourceWizardPane() {
        buildLayout();
    }

    JComboBox configCombo;
    JTextField packageField;
    JTextField classNameField;
    JComboBox baseTypeCombo;
    JComboBox interfaceTypeCombo;

    private void buildLayout() {
        // Labels sit in column 2 and inputs in column 4, on the even rows 2 to 10. The odd rows
        // are spacers.
        setLayout(new FormLayout("20px,80px,10px,100px:G,20px",
                "10px,30px,5px,30px,5px,30px,5px,30px,5px,30px,5px,30px:G"));

        add(new JLabel("配置"), new CellConstraints(2, 2));
        add(new JLabel("包名"), new CellConstraints(2, 4));
        add(new JLabel("类名"), new CellConstraints(2, 6));
        add(new JLabel("基类"), new CellConstraints(2, 8));
        add(new JLabel("接口"), new CellConstraints(2, 10));

        configCombo = new JComboBox();
        packageField = new JTextField();
        classNameField = new JTextField();
        baseTypeCombo = new JComboBox();
        interfaceTypeCombo = new JComboBox();

        ClassIndex index = ClassIndex.instance;
        Iterator<SourceFileScanner> it = index.groupIterator();
        while (it.hasNext()) {
            SourceFileScanner sfs = it.next();
            Config cfg = sfs.config;
            // A configuration with a null or empty name is listed under the main configuration
            // label.
            if (cfg.name == null || cfg.name.length() == 0) {
                configCombo.addItem("主配置");
            } else {
                configCombo.addItem(cfg.name);
            }
        }
        baseTypeCombo.addItem("com.vellelia.myerp.dev.ui.AbstractCustomViewerAction");
        baseTypeCombo.addItem("com.vellelia.myerp.dev.mid.AbstractCustomContextAction");
        // No base class or interface is preselected, so validateInput can tell when the user
        // picked neither.
        baseTypeCombo.setSelectedIndex(-1);
        interfaceTypeCombo.addItem("com.vellelia.myerp.dev.ui.ICustomViewerAction");
        interfaceTypeCombo.addItem("com.vellelia.myerp.dev.mid.ICustomContextAction");
        interfaceTypeCombo.setSelectedIndex(-1);

        add(configCombo, new CellConstraints(4, 2));
        add(packageField, new CellConstraints(4, 4));
        add(classNameField, new CellConstraints(4, 6));
        add(baseTypeCombo, new CellConstraints(4, 8));
        add(interfaceTypeCombo, new CellConstraints(4, 10));
    }

    public boolean validateInput() {
        // Both values are trimmed first, so surrounding spaces count toward neither the length
        // checks nor the full class name.
        String pkg = packageField.getText().trim();
        String cls = classNameField.getText().trim();
        // The checks stop at the first failure. For example, package a.b with class Ab fails as
        // too short, because a class name needs at least three characters.
        if (pkg.isEmpty()) {
            JOptionPane.showMessageDialog(null, "包名不能为空.");
            return false;
        } else if (!pkg.isEmpty() && pkg.length() == 1) {
            JOptionPane.showMessageDialog(null, "包名太短.");
            return false;
        } else if (pkg.startsWith(".") || pkg.endsWith(".")) {
            JOptionPane.showMessageDialog(null, "非法的包名.");
            return false;
        } else if (cls.isEmpty()) {
            JOptionPane.showMessageDialog(null, "类名不能为空.");
            return false;
        } else if (cls.length() <= 2) {
            JOptionPane.showMessageDialog(null, "类名太短.");
            return false;
        } else if (cls.contains(".")) {
            JOptionPane.showMessageDialog(null, "类名不能包含\".\"。请直接修改包名。");
            return false;
        } else {
            // The full name is looked up first in the scanned source index and then through the
            // context class loader. A match in either place blocks the name.
            String fn = pkg + "." + cls;
            ClassIndex index = ClassIndex.instance;
            if (index.hasClass(fn)) {
                JOptionPane.showMessageDialog(null, "类已经存在，请修改类名或包名。");
                return false;
            }
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            try {
                // loadClass either returns a class or throws ClassNotFoundException. The empty
                // catch below means the name is free, and validation goes on.
                Class<?> exists = cl.loadClass(fn);
                if (exists != null) {
                    JOptionPane.showMessageDialog(null, "类已经存在，请修改类名或包名。");
                    return false;
                }
            } catch (ClassNotFoundException e) {
            }
            // Choosing either a base class or an interface is enough to pass.
            if (baseTypeCombo.getSelectedIndex() == -1 && interfaceTypeCombo.getSelectedIndex() == -1) {
                JOptionPane.showMessageDialog(null, "请选择基类或接口");
                return false;
            }
        }
        return true;
    }

    @Override
    public Component toComponent() {
        return this;
    }

    @Override
    public String getWizardPaneTitle() {
        return "新建java源文件";
    }

}
