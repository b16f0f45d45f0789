/*
 * Wizard page that collects a data-source table's identifier and name. createDataSource joins them
 * into a bill key and asks PerspectiveManager to open a bill pane for that key, reporting success
 * as a boolean.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.wizard.IWizardPane;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class DataSourcePane extends JPanel implements IWizardPane {
   JTextField tableIdField;
   JTextField tableNameField;

   public DataSourcePane() {
      // There are 10px margins, an 80px label column and a field column that grows. Only rows 2
      // and 4 hold components, with row 3 as a 30px gap.
      FormLayout formLayout = new FormLayout("10px,80px,10px,fill:50px:G,10px", "50px,30px,30px,30px,50px:G");
      this.setLayout(formLayout);
      this.tableIdField = new JTextField();
      this.tableNameField = new JTextField();
      this.add(new JLabel("数据源表标识"), new CellConstraints(2, 2));
      this.add(this.tableIdField, new CellConstraints(4, 2));
      this.add(new JLabel("数据源表名称"), new CellConstraints(2, 4));
      this.add(this.tableNameField, new CellConstraints(4, 4));
   }

   @Override
   public final Component toComponent() {
      return this;
   }

   @Override
   public final String getWizardPaneTitle() {
      return "创建数据源表";
   }

   public final boolean createDataSource() {
      String tableId = this.tableIdField.getText();
      String tableName = this.tableNameField.getText();
      // For example, identifier "T1" and name "Orders" give "#DS#T1|Orders". Empty fields are not
      // checked and give "#DS#|".
      String billKey = "#DS#" + tableId + "|" + tableName;

      try {
         PerspectiveManager.instance.openBillPane(billKey, true, null, null);
      } catch (Throwable t) {
         t.printStackTrace();
         return false;
      }
      return true;
   }
}
