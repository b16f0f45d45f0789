/*
 * Runs the first step of a batch-create wizard, where the user picks an entity type or a custom
 * SQL, runs the query, ticks the rows to use and picks the column that gives tag values. The type
 * combo lists one entry per linked-table property plus a last custom entry. For a listed type, the
 * SQL field shows that property's TableName read-only, and that text is what the query button
 * runs. buildTable turns a query into a JTable with a check column, a row-number column and the
 * result columns, and also refills the tag combo. The next button passes the tag combo, this
 * dialog, the table and the type label to the second-step dialog.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTablePropItemCollection;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public final class BatchCreateStep1Dialog extends JDialog implements ActionListener, MouseListener {
  private JComboBox<String> typeCombo;
  /**
   * Holds the fixed names ID, Code and Name until a query runs. buildTable then replaces its model
   * with the result's column names, in result order.
   */
  private JComboBox<String> tagCombo = new JComboBox<String>(new String[] { "ID", "Code", "Name" });
  private JButton queryButton = new JButton(" 查询 ");
  private JButton modifyButton = new JButton("修改");
  private JButton selectAllButton = new JButton("全选(A)");
  private JButton invertButton = new JButton("反选(R)");
  private JButton nextButton = new JButton("下一步(N)");
  private JButton cancelButton = new JButton("取消(C)");
  /**
   * Property items of the WarehousePlan meta table's linked table, read once when the dialog is
   * built. Item is 1-based, so combo index i maps to Item(i + 1), and the combo has one more entry
   * than Count for the custom choice.
   */
  private BillMetaTablePropItemCollection tableProps = GeometryUtil.linkedTable.getParentMetaData().MetaTables.Item(
      "WarehousePlan").getLinkedTable().PropItems;
  private JTextField sqlField = new JTextField();
  private JPanel sqlPanel = new JPanel();
  /**
   * Row toggled by the last double-click, kept so that a double-click with no current selection
   * toggles that row again.
   */
  private int lastRow = -1;
  private JScrollPane scrollPane;
  private JTable dataTable;
  private PlanDiagramPanel owner;

  public BatchCreateStep1Dialog(final Window father, final PlanDiagramPanel owner) {
    super(father);
    this.setTitle("批量创建向导——第一步：选择要创建的实体类型");
    this.owner = owner;
    final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the fixed 626 x 432 dialog on the screen; 313 and 216 are half its width and height.
    this.setBounds(screenSize.width / 2 - 313, screenSize.height / 2 - 216, 626, 432);
    // Nine columns and nine rows, with 5px spacers between the used cells. The CellConstraints
    // below are 1-based into this grid, so column 4 holds the type combo and row 4 is the 302px
    // table area.
    this.setLayout(new FormLayout("5px,70px,5px,70px,290px,85px,5px,85px,5px",
        "5px,25px,5px,302px,5px,25px,5px,25px,5px"));
    this.setResizable(false);

    this.setModal(true);

    this.add(new JLabel("实体类型", SwingConstants.CENTER), new CellConstraints(2, 2));

    // One slot per property plus a final slot for the custom entry; with three properties the
    // array has four items and index 3 means custom.
    String[] _objs = new String[this.tableProps.Count() + 1];
    for (int i = 1; i <= this.tableProps.Count(); i ++) {
      _objs[i - 1] = this.tableProps.Item(i).TableDescription;
    }

    _objs[_objs.length - 1] = "自定义";
    this.typeCombo = new JComboBox<String>(_objs);
    this.typeCombo.addActionListener(this);
    this.add(this.typeCombo, new CellConstraints(4, 2));
    this.add(this.sqlPanel, new CellConstraints(5, 2, 4, 1));
    this.sqlPanel.setLayout(new BorderLayout());

    final JLabel sqlLabel = new JLabel("    SQL：", SwingConstants.CENTER);
    this.sqlPanel.add(sqlLabel, BorderLayout.WEST);
    this.sqlPanel.add(this.sqlField, BorderLayout.CENTER);

    // A new combo selects its first item, so this sets up the SQL field for index 0. It is
    // editable and empty when the list holds only the custom entry; otherwise it shows the first
    // property's TableName read-only.
    if (this.typeCombo.getSelectedIndex() == this.typeCombo.getItemCount() - 1) {
      this.sqlField.setText("");
      this.sqlField.setToolTipText(this.sqlField.getText());
      this.sqlField.setEditable(true);
    }
    else {
      this.sqlField.setText(this.tableProps.Item(this.typeCombo.getSelectedIndex() + 1).TableName);
      this.sqlField.setToolTipText(this.sqlField.getText());
      this.sqlField.setEditable(false);
    }

    final JPanel j = new JPanel();
    this.sqlPanel.add(j, BorderLayout.EAST);
    j.setLayout(new GridLayout(1, 2, 5, 5));
    j.add(this.modifyButton);
    this.modifyButton.addActionListener(this);

    j.add(this.queryButton);
    this.queryButton.addActionListener(this);

    this.scrollPane = new JScrollPane();
    this.add(this.scrollPane, new CellConstraints(1, 4, 9, 1));

    if (this.typeCombo.getSelectedIndex() == -1) {
      System.out.println(this.tableProps.Count());
      this.dataTable = buildTable(this.tableProps.Item(1).TableName);
    }
    else {
      // The first type's TableName is run at once, so the dialog opens showing that query's rows.
      this.dataTable = buildTable(this.tableProps.Item(this.typeCombo.getSelectedIndex() + 1).TableName);
    }

    this.dataTable.setSize(500, 200);
    this.scrollPane.setViewportView(this.dataTable);

    this.add(this.selectAllButton, new CellConstraints(2, 6));
    this.selectAllButton.addActionListener(this);

    this.add(this.invertButton, new CellConstraints(4, 6));
    this.invertButton.addActionListener(this);
    this.add(new JLabel("设置tag值字段"), new CellConstraints(6, 6));
    this.add(this.tagCombo, new CellConstraints(8, 6));

    this.add(this.nextButton, new CellConstraints(6, 8));
    this.nextButton.addActionListener(this);
    this.nextButton.setMnemonic('N');
    this.add(this.cancelButton, new CellConstraints(8, 8));
    this.cancelButton.addActionListener(this);
    this.cancelButton.setMnemonic('C');
  }

  /**
   * Builds a new table for the given query text and returns it without installing it; callers put
   * it into the scroll pane. A null or empty query gives an empty table with five placeholder
   * columns. Otherwise the text is run through the environment held in GeometryUtil and each
   * result row becomes a table row. On a query failure a message box is shown and BKError is
   * thrown, so the caller's assignment of the returned table does not happen.
   */
  private JTable buildTable(final String query) {
    final JTable table = new FirstColumnEditableTable4(this);

    if (query != null && query.length() != 0) {
      final Vector<String[]> myData = new Vector<String[]>();
      final Vector<String> cols = new Vector<String>();
      BKRowSet rs = null;
      try {
        rs = BillMidLib.MBillContext_DBQuery(query, GeometryUtil.env);
        rs.bkFirst();

        final int colCount = rs.getMetaData().getColumnCount();

        for (int i = 0; i < colCount; i ++) {
          final String col = rs.getMetaData().getColumnName(i + 1);

          // A duplicate column name is kept too, so the titles and the tag combo stay in step with
          // the data columns.
          cols.add(col);
        }

        while (!rs.bkIsAfterLast()) {
          final String[] row = new String[colCount];
          for (int i = 0; i < colCount; i ++) {
            // Read by position, as a duplicate name would give the first such column. A column
            // type not listed here leaves its cell null.
            switch (rs.getMetaData().getColumnType(i + 1)) {
              case Types.INTEGER:
              case Types.NUMERIC: {
                row[i] = rs.bkGetInt(i + 1) + "";
                break;
              }
              case Types.CHAR:
              case Types.VARCHAR:
              case Types.NCHAR:
                row[i] = rs.bkGetString(i + 1);
                break;
              case Types.FLOAT:
                row[i] = rs.bkGetFloat(i + 1) + "";
                break;
              case Types.DOUBLE:
                row[i] = rs.bkGetDouble(i + 1) + "";
                break;
              case Types.DATALINK:
              case Types.DATE:
                row[i] = rs.bkGetDate(i + 1) + "";
                break;
            }
          }

          myData.add(row);
          rs.bkNext();
        }

        // Each row gets two extra leading columns, index 0 for the check box and index 1 for the
        // row number, so result column k lands in table column k + 2.
        final Object[][] tableData = new Object[myData.size()][colCount + 2];
        final String[] title = new String[colCount + 2];
        title[0] = "选择";
        title[1] = "序号";

        for (int i = 0; i < cols.size(); i ++) {
          title[i + 2] = cols.get(i);
        }

        final DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>(cols);
        this.tagCombo.setModel(model);

        for (int i = 0; i < myData.size(); i ++) {
          // Every row starts unticked. The other methods test a row by comparing toString() of
          // this value with "true".
          tableData[i][0] = new Boolean(false);
          // Row numbers start at 0 and are stored as text, so the third row shows "2".
          tableData[i][1] = i + "";
          for (int j = 2; j < colCount + 2; j ++) {
            tableData[i][j] = myData.get(i)[j - 2];
          }
        }

        final DefaultTableModel mod = new DefaultTableModel(tableData, title);
        table.setModel(mod);
      }
      catch (final RuntimeException e) {
        JOptionPane.showMessageDialog(this, "查询语句错误，无法查询，请重新输入SQL语句！");
        throw new BKError(e.getMessage());
      }
      catch (final SQLException e) {
        JOptionPane.showMessageDialog(this, e.getMessage());
        throw new BKError(e.getMessage());
      }
    }
    else {
      // Placeholder header used when there is no query. It keeps the check and row-number headers
      // that the renderer setup below looks up by name.
      final String[] cols = { "选择", "序号", "ID", "Code", "Name" };
      final DefaultTableModel model = new DefaultTableModel(null, cols);
      table.setModel(model);
    }

    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    table.setBackground(Color.white);
    final DefaultTableCellRenderer r = (DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer();
    r.setHorizontalAlignment(SwingConstants.CENTER);
    final DefaultTableCellRenderer rc = new DefaultTableCellRenderer();
    rc.setHorizontalAlignment(SwingConstants.CENTER);
    table.getTableHeader().setReorderingAllowed(false);
    // getColumn finds columns by header text and throws IllegalArgumentException when none
    // matches, so both branches above must produce the check and row-number headers.
    table.getColumn("序号").setCellRenderer(rc);
    table.getColumnModel().getColumn(0).setMaxWidth(40);
    // Caps the check and row-number columns at 40px. Auto-resize is off, so the other columns keep
    // their default width and the scroll pane scrolls sideways.
    table.getColumnModel().getColumn(1).setMaxWidth(40);

    final JCheckBox check = new JCheckBox();
    check.setHorizontalAlignment(SwingConstants.CENTER);
    table.getColumn("选择").setCellEditor(new DefaultCellEditor(check));
    table.getColumn("选择").setCellRenderer(new CheckBoxCellRenderer4(this));

    final int colCount = table.getColumnModel().getColumnCount();

    // Starts at 1 so that column 0 keeps its check-box renderer; this also replaces the renderer
    // set on the row-number column above.
    for (int i = 1; i < colCount; i ++) {
      table.getColumnModel().getColumn(i).setCellRenderer(new CenterCellRenderer());
    }

    // Each rebuilt table registers this dialog as its mouse listener, and mouseClicked matches
    // e.getSource() against the current dataTable.
    table.addMouseListener(this);
    return table;
  }

  @Override
  public final void actionPerformed(final ActionEvent e) {
    if (e.getSource() == this.nextButton) {
      // 若未选择任何一条记录，不允许下一步
      int count = 0;

      for (int i = 0; i < this.dataTable.getRowCount(); i ++) {
        if (this.dataTable.getValueAt(i, 0).toString().equals("true")) {
          count++;
        }
      }

      if (count == 0) {
        JOptionPane.showMessageDialog(null, "未选中所要绘制的实体，请选择！");
      }
      else {
        this.setVisible(false);
        final Window fa = SwingUtilities.getWindowAncestor(this);

        // The second step receives the tag combo and table objects themselves, so their state at
        // this moment is what it can read. The type label is the combo's display text, which for
        // the custom entry is its last item.
        final BatchCreateStep2Dialog dlg = new BatchCreateStep2Dialog(fa, this.owner, this.tagCombo, this, this.dataTable,
            this.typeCombo.getSelectedItem().toString());

        dlg.setVisible(true);
        this.setVisible(false);
      }
    }
    else if (e.getSource() == this.cancelButton) {
      this.setVisible(false);
    }
    else if (e.getSource() == this.queryButton) {
      // The custom entry runs whatever is typed in the SQL field. Any other entry runs the stored
      // TableName, which the modify button may have changed.
      if (this.typeCombo.getSelectedIndex() == this.typeCombo.getItemCount() - 1) {
        this.dataTable = buildTable(this.sqlField.getText());
      }
      else {
        this.dataTable = buildTable(this.tableProps.Item(this.typeCombo.getSelectedIndex() + 1).TableName);
      }

      this.scrollPane.setViewportView(this.dataTable);
      // Hiding and then showing the scroll pane again makes it lay out and repaint the new table.
      this.scrollPane.setVisible(false);
      this.scrollPane.setVisible(true);
    }
    else if (e.getSource() == this.selectAllButton) {
      for (int i = 0; i < this.dataTable.getRowCount(); i ++) {
        this.dataTable.setValueAt(true, i, 0);
      }
    }
    else if (e.getSource() == this.invertButton) {
      for (int i = 0; i < this.dataTable.getRowCount(); i ++) {
        if (this.dataTable.getValueAt(i, 0).toString().equals("true")) {
          this.dataTable.setValueAt(false, i, 0);
        }
        else {
          this.dataTable.setValueAt(true, i, 0);
        }
      }
    }
    else if (e.getSource() == this.typeCombo) {
      // The null check covers events that arrive before the constructor has built the first table.
      // Changing type clears the table to the placeholder but leaves the tag combo holding the
      // previous query's column names until the next query runs.
      if (this.dataTable != null) {
        this.dataTable = buildTable("");
        this.scrollPane.setViewportView(this.dataTable);
        this.scrollPane.setVisible(false);
        this.scrollPane.setVisible(true);
      }

      if (this.typeCombo.getSelectedIndex() == this.typeCombo.getItemCount() - 1) {
        this.sqlField.setText("");
        this.sqlField.setToolTipText(this.sqlField.getText());
        this.sqlField.setEditable(true);
      }
      else {
        this.sqlField.setText(this.tableProps.Item(this.typeCombo.getSelectedIndex() + 1).TableName);
        this.sqlField.setToolTipText(this.sqlField.getText());
        this.sqlField.setEditable(false);
      }
    }
    else if (e.getSource() == this.modifyButton) {
      final Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this);
      final SqlEditDialog editDialog = new SqlEditDialog(frame, this.sqlField);
      editDialog.setVisible(true);

      if (this.typeCombo.getSelectedIndex() != this.typeCombo.getItemCount() - 1) {
        // For a listed type, the edited text is written back into that property's TableName, so
        // later queries and type switches use it. For the custom entry the text stays only in the
        // field.
        this.tableProps.Item(this.typeCombo.getSelectedIndex() + 1).TableName = this.sqlField.getText();
      }
    }
  }

  @Override
  public final void mouseClicked(final MouseEvent e) {
    if (e.getSource() == this.dataTable) {
      // A double-click targets the last row of the current selection, or, when nothing is
      // selected, the row toggled before. For example, selecting rows 2 to 4 and double-clicking
      // toggles row 4.
      if (e.getClickCount() == 2) {
        final int[] r = this.dataTable.getSelectedRows();
        if ((r.length > 0) && (this.lastRow != r[r.length - 1])) {
          this.lastRow = r[r.length - 1];
        }
        if (this.dataTable.getValueAt(this.lastRow, 0).toString().equals("true")) {
          this.dataTable.setValueAt(false, this.lastRow, 0);
        }
        else {
          this.dataTable.setValueAt(true, this.lastRow, 0);
        }
      }
    }
  }

  @Override
  public final void mousePressed(final MouseEvent e) {
  }

  @Override
  public final void mouseReleased(final MouseEvent e) {
  }

  @Override
  public final void mouseEntered(final MouseEvent e) {
  }

  @Override
  public final void mouseExited(final MouseEvent e) {
  }
}
