/*
 * Modal dialog that edits one plan graph, identified by the tree node's text: its name, code,
 * parent graph and home-page flag. The constructor fills the fields from PLAN_GRAPHLIST and
 * PLAN_GRAPHRELATE and offers as parents the other graphs, minus the node's direct children. On
 * OK, actionPerformed refuses a name or code that clashes with stored rows; otherwise it hides the
 * dialog and rewrites PLAN_DISCRETENESS, PLAN_GRAPHLIST and PLAN_GRAPHRELATE. resultName reports
 * the outcome to the caller.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

public final class PlanGraphEditDialog
  extends JDialog
  implements ActionListener, ItemListener
{
  private JLabel newNameLabel = new JLabel("名称更改为");
  private JTextField nameField = new JTextField();

  private JLabel newCodeLabel = new JLabel("代码更改为");
  private JTextField codeField = new JTextField();

  private JTextField parentCodeField = new JTextField();
  private JLabel parentLabel = new JLabel("父图更改为");
  private JLabel parentCodeLabel = new JLabel("父图代码为");
  private JComboBox parentCombo = new JComboBox();
  /**
   * Parallel to parentCombo's items: entry i names parentNames[i] with code parentCodes[i]; the
   * last slot is "无" with an empty code.
   */
  private String[] parentNames;
  private String[] parentCodes;
  private JButton okButton = new JButton("确定");
  private JButton cancelButton = new JButton("取消");
  /**
   * Stays "" when no PLAN_GRAPHLIST row has the node's name.
   */
  private String originalCode = "";
  private JCheckBox homePageCheckBox = new JCheckBox("设为主页");

  private String originalName;
  /**
   * Read by the caller after the modal dialog closes: the new name after a successful OK, the old
   * name after Cancel, otherwise null.
   */
  public String resultName;

  // Doubles single quotes so the value can be embedded in an SQL string literal
  private static String sqlQuote(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  public PlanGraphEditDialog(DefaultMutableTreeNode node) {
    this.originalName = node.toString();
    setTitle("名称和代码修改");
    setModal(true);
    setResizable(false);
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    // Puts the 240x200 window at two fifths of the screen size, e.g. (768, 432) on a 1920x1080
    // screen.
    setBounds(2 * screenSize.width / 5, 2 * screenSize.height / 5, 240, 200);

    setLayout(null);

    add(this.newNameLabel);
    this.newNameLabel.setBounds(20, 10, 90, 30);
    add(this.nameField);
    this.nameField.setBounds(93, 10, 130, 25);
    this.nameField.setBackground(Color.white);
    this.nameField.setText(node.toString());

    add(this.newCodeLabel);
    this.newCodeLabel.setBounds(20, 45, 90, 30);
    add(this.codeField);
    this.codeField.setBounds(93, 45, 130, 25);
    this.codeField.setBackground(Color.white);

    add(this.parentLabel);
    this.parentLabel.setBounds(20, 80, 100, 25);
    add(this.parentCombo);
    this.parentCombo.setBounds(93, 80, 130, 23);

    add(this.parentCodeLabel);
    this.parentCodeLabel.setBounds(20, 110, 100, 25);
    add(this.parentCodeField);
    this.parentCodeField.setBounds(93, 110, 130, 23);
    this.parentCodeField.setEnabled(false);

    Vector names = new Vector();
    Vector codes = new Vector();
    try
    {
      BKRowSet rowSet;
      // Excluding the node's own name keeps a graph from being offered as its own parent; results
      // come ordered by code.
      for ((rowSet = BillMidLib.MBillContext_DBQuery("select gname,gcode from PLAN_GRAPHLIST where gname!='" + sqlQuote(node.toString()) + "' order by gcode", GeometryUtil.env)).bkFirst(); 
        !rowSet.bkIsAfterLast(); rowSet.bkNext())
      {
        names.add(rowSet.bkGetString("gname"));
        codes.add(rowSet.bkGetString("gcode"));
      }
    }
    catch (SQLException e) {
      e.printStackTrace();
    }

    // Drops candidates named like a direct child, ignoring case.
    for (int i = 0; i < node.getChildCount(); i++) {
      String childName = node.getChildAt(i).toString();
      for (int j = 0; j < names.size(); j++) {
        if (((String)names.get(j)).equalsIgnoreCase(childName)) {
          names.remove(j);
          codes.remove(j);
        }
      }
    }

    this.parentNames = new String[names.size() + 1];
    this.parentCodes = new String[codes.size() + 1];

    for (int i = 0; i < names.size(); i++) {
      this.parentNames[i] = ((String)names.get(i)).toString();
      this.parentCodes[i] = ((String)codes.get(i)).toString();
    }
    this.parentNames[names.size()] = "无";
    this.parentCodes[names.size()] = "";

    // DefaultComboBoxModel selects its first item, so with no stored parent the first candidate,
    // or "无" when none remain, stays selected.
    this.parentCombo.setModel(new DefaultComboBoxModel(this.parentNames));
    try {
      BKRowSet rowSet;
      for ((rowSet = BillMidLib.MBillContext_DBQuery("select parentname from PLAN_GRAPHRELATE where childname='" + sqlQuote(this.nameField.getText()) + "'", GeometryUtil.env)).bkFirst(); 
        !rowSet.bkIsAfterLast(); rowSet.bkNext())
      {
        // A non-editable JComboBox ignores names missing from its list, so a filtered-out parent
        // leaves the default selection; with several rows the last match wins.
        this.parentCombo.setSelectedItem(rowSet.bkGetString("parentname"));
      }
    }
    catch (SQLException e) {
      e.printStackTrace();
    }

    // The listener is added only after the initial selection, so this first code is filled in by
    // hand.
    this.parentCodeField.setText(this.parentCodes[this.parentCombo.getSelectedIndex()]);
    this.parentCombo.addItemListener(this);

    add(this.homePageCheckBox);
    this.homePageCheckBox.setBounds(10, 140, 80, 25);
    try
    {
      BKRowSet rowSet;
      for ((rowSet = BillMidLib.MBillContext_DBQuery("select gcode,ISHOMEPAGE from PLAN_GRAPHLIST where gname='" + sqlQuote(node.toString()) + "'", GeometryUtil.env)).bkFirst(); 
        !rowSet.bkIsAfterLast(); rowSet.bkNext())
      {
        // The last matching row sets the code and check box: ISHOMEPAGE 1 checks it, any other
        // value clears it.
        this.originalCode = rowSet.bkGetString("gcode");
        if (Integer.valueOf(rowSet.bkGetInt("ISHOMEPAGE")).intValue() == 1) {
          this.homePageCheckBox.setSelected(true); continue;
        }
        this.homePageCheckBox.setSelected(false);
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    this.codeField.setText(this.originalCode);

    add(this.okButton);
    this.okButton.setBounds(100, 140, 60, 22);
    this.okButton.addActionListener(this);

    add(this.cancelButton);
    this.cancelButton.setBounds(165, 140, 60, 22);
    this.cancelButton.addActionListener(this);
  }

  public final void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == this.okButton) {
      int i = 0; int j = 0;
      Vector names = new Vector();
      Vector codes = new Vector();
      try
      {
        BKRowSet rowSet;
        // Reloads every graph, the edited one included, to test the entered name and code.
        for ((rowSet = BillMidLib.MBillContext_DBQuery("select gname,gcode from PLAN_GRAPHLIST ", GeometryUtil.env)).bkFirst(); 
          !rowSet.bkIsAfterLast(); rowSet.bkNext())
        {
          names.add(rowSet.bkGetString("gname"));
          codes.add(rowSet.bkGetString("gcode"));
        }
      }
      catch (SQLException e) {
        e.printStackTrace();
      }

      // i counts rows with the entered name and j rows with the entered code; each match is
      // cancelled when the value equals the original. Example: renaming to another graph's name
      // gives i = 1 and blocks the save, while keeping the old name gives 1 - 1 = 0.
      for (int k = 0; k < names.size(); k++) {
        if (this.nameField.getText().toString().equals(((String)names.get(k)).toString())) {
          i++;
          if (this.nameField.getText().toString().equals(this.originalName)) {
            i--;
          }

        }

        if (this.codeField.getText().toString().equals(((String)codes.get(k)).toString())) {
          j++;
          if (this.codeField.getText().toString().equals(this.originalCode))
            j--;
        }
      }
      String oldName = this.originalName;
      // The dialog stays open for another try.
      if ((i > 0) || (j > 0)) {
        JOptionPane.showMessageDialog(null, "名称或代码已存在，请重新输入!");
      } else {
        setVisible(false);

        this.resultName = this.nameField.getText();
        // Clearing ISHOMEPAGE on every graph, then writing k = 1 for this one below, leaves only
        // this graph's rows marked.
        int k = 0;if (this.homePageCheckBox.isSelected()) {
          BillMidLib.MBillContext_DBQuery("update PLAN_GRAPHLIST set ISHOMEPAGE=0", GeometryUtil.env);
          k = 1;
        }
        try
        {
          // Order matters: these two updates match the old name, and the updates that follow find
          // rows by the new name, which exists only after the rename.
          BillMidLib.MBillContext_DBQuery("update PLAN_DISCRETENESS set OFGRAPHNAME='" + sqlQuote(this.nameField.getText().toString()) + "' where OFGRAPHNAME='" + sqlQuote(oldName) + "'", GeometryUtil.env);
          BillMidLib.MBillContext_DBQuery("update PLAN_GRAPHLIST set gname='" + sqlQuote(this.nameField.getText().toString()) + "' where gname='" + sqlQuote(oldName) + "'", GeometryUtil.env);
          BillMidLib.MBillContext_DBQuery("update PLAN_GRAPHLIST set gcode='" + sqlQuote(this.codeField.getText().toString()) + "' where gname='" + sqlQuote(this.nameField.getText().toString()) + "'", GeometryUtil.env);
          BillMidLib.MBillContext_DBQuery("update PLAN_GRAPHLIST set ISHOMEPAGE='" + k + "' where gname='" + sqlQuote(this.nameField.getText().toString()) + "'", GeometryUtil.env);

          // Graphs whose parent was this one now point to the new name.
          BillMidLib.MBillContext_DBQuery("update PLAN_GRAPHRELATE set parentname='" + sqlQuote(this.nameField.getText().toString()) + "' where parentname='" + sqlQuote(oldName) + "'", GeometryUtil.env);
          BillMidLib.MBillContext_DBQuery("update PLAN_GRAPHRELATE set childname='" + sqlQuote(this.nameField.getText().toString()) + "' where childname='" + sqlQuote(oldName) + "'", GeometryUtil.env);
          BillMidLib.MBillContext_DBQuery("update PLAN_GRAPHRELATE set childcode='" + sqlQuote(this.codeField.getText().toString()) + "' where childname='" + sqlQuote(this.nameField.getText().toString()) + "'", GeometryUtil.env);

          // Only existing relation rows for this child are updated, and none is inserted; choosing
          // "无" writes "无" with an empty parent code.
          BillMidLib.MBillContext_DBQuery("update PLAN_GRAPHRELATE set parentname='" + sqlQuote(this.parentCombo.getSelectedItem().toString()) + "' where childname='" + sqlQuote(this.nameField.getText().toString()) + "'", GeometryUtil.env);

          BillMidLib.MBillContext_DBQuery("update PLAN_GRAPHRELATE set parentcode='" + sqlQuote(this.parentCodeField.getText().toString()) + "' where childname='" + sqlQuote(this.nameField.getText().toString()) + "'", GeometryUtil.env);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }

      }
    }

    // Cancel writes nothing and reports the original name.
    if (event.getSource() == this.cancelButton) {
      String oldName = this.originalName;
      this.resultName = oldName;
      setVisible(false);
    }
  }

  /**
   * Fires on both deselect and select; each copies the code at the currently selected index.
   */
  public final void itemStateChanged(ItemEvent event) {
    if (event.getSource() == this.parentCombo)
      this.parentCodeField.setText(this.parentCodes[this.parentCombo.getSelectedIndex()]);
  }
}
