/*
 * Modal dialog for importing OWC templates, laid out on a form grid of three columns and three
 * rows. Row one holds a template directory field with a browse button. Row two holds a database
 * name field with a search button. Row three holds a result combo spanning two columns, with a
 * convert button. Each button's listener is given this dialog, so it can reach the package-visible
 * fields. The public result fields start as null and -1 and are not set here.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public final class OwcTemplateImportDialog extends JCentererDialog {
    JTextField templateDirField = null;
    JTextField databaseNameField = null;
    JComboBox resultCombo = null;
    public String templateDir = null;
    public String databaseName = null;
    public int selectedIndex = -1;
    public String selectedItem = null;

    public OwcTemplateImportDialog(Frame owner) {
        super(owner, "OWC模板导入", true);
        // Columns 1 and 3 keep their preferred width while column 2 grows, so the text fields and
        // the combo take any extra width.
        this.setLayout(new FormLayout("fill:pref:none,fill:pref:grow,fill:pref:none", "fill:pref:none,fill:pref:none,fill:pref:none"));
        this.add(new JLabel("模板目录路径"), new CellConstraints(1, 1, 1, 1));
        this.templateDirField = new JTextField("E:\\myerp_eap\\Config\\Module\\SCM\\OWCReport");
        this.add(this.templateDirField, new CellConstraints(2, 1, 1, 1));
        JButton buttonOpen;
        (buttonOpen = new JButton("...")).addActionListener(new OpenFileListener(this));
        this.add(buttonOpen, new CellConstraints(3, 1, 1, 1));
        this.add(new JLabel("数据库名称"), new CellConstraints(1, 2, 1, 1));
        this.databaseNameField = new JTextField("Y414002");
        this.add(this.databaseNameField, new CellConstraints(2, 2, 1, 1));
        JButton buttonSearch;
        (buttonSearch = new JButton("检索")).addActionListener(new ImportFormulaListener(this));
        this.add(buttonSearch, new CellConstraints(3, 2, 1, 1));
        this.resultCombo = new JComboBox<>();
        this.add(this.resultCombo, new CellConstraints(1, 3, 2, 1));
        JButton buttonConverter;
        (buttonConverter = new JButton("转换")).addActionListener(new ConfirmListener5(this));
        this.add(buttonConverter, new CellConstraints(3, 3, 1, 1));
        this.setSize(500, 120);
    }
}
