/*
 * Modal dialog for choosing an entity row and a tag value for a BaseShape. The type combo lists
 * the table descriptions of the property items of WarehousePlan's linked table. Query loads the
 * chosen item's table through BillMidLib into a grid with a sequence, ID, code and name column. A
 * row is chosen with the select button or a double click. OK writes the type description to
 * entityTypeField, the row's name to the shape's text, and the column picked in the tag combo to
 * the shape's TAG and to tagValueField. Changing the type empties the grid until the next query.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTablePropItemCollection;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public final class ModifyEntityTypeDialog extends JDialog implements ActionListener, MouseListener {
    private JComboBox typeCombo;
    /**
     * Combo index i picks table column i+1: 0 is ID, 1 is code, 2 is name.
     */
    private JComboBox tagFieldCombo = new JComboBox(new String[] { "ID", "代码", "名称" });
    private JButton queryButton = new JButton(" 查询 ");
    private JButton selectButton = new JButton("选中");
    private JButton okButton = new JButton("确定(O)");
    private JButton cancelButton = new JButton("取消(C)");
    /**
     * Read from GeometryUtil's static linkedTable when the dialog is built; the collection is
     * indexed from 1.
     */
    private BillMetaTablePropItemCollection metaTableItems = GeometryUtil.linkedTable
            .getParentMetaData().MetaTables.Item("WarehousePlan").getLinkedTable().PropItems;
    /**
     * The chosen row, or -1 for none. It is set by the select button, a double click or a restored
     * tag value, and reset by query and by a type change.
     */
    int selectedRow = -1;
    private int selectedColumn = -1;
    private JScrollPane scrollPane;
    private JTable table;
    /**
     * The shape that receives the chosen name as its text and the tag value as its TAG.
     */
    private BaseShape targetField;
    private JTextField entityTypeField;
    private JTextField tagValueField;

    /**
     * Builds the layout, preselects the type whose description equals entityTypeField's text,
     * loads its table and restores a previous choice from tagValueField.
     */
    public ModifyEntityTypeDialog(JDialog dialog, BaseShape targetField, JTextField entityTypeField,
            JTextField tagValueField) {
        super(dialog);
        setTitle("修改实体类型");
        this.targetField = targetField;
        this.entityTypeField = entityTypeField;
        this.tagValueField = tagValueField;
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 626 by 432 window on the screen; 313 and 216 are half its width and height.
        setBounds(screenSize.width / 2 - 313, screenSize.height / 2 - 216, 626, 432);
        setLayout(new BorderLayout());
        setResizable(false);
        setModal(true);
        JPanel northPanel = new JPanel();
        JPanel centerPanel = new JPanel();
        JPanel southPanel = new JPanel();
        this.add(northPanel, "North");
        northPanel.setBorder(new TitledBorder(""));
        northPanel.setLayout(new BorderLayout());
        JPanel typePanel = new JPanel();
        northPanel.add(typePanel, "West");
        typePanel.setLayout(new GridLayout(1, 2, 5, 5));
        JLabel typeLabel;
        (typeLabel = new JLabel("实体类型")).setHorizontalAlignment(SwingConstants.CENTER);
        // Meta item i fills slot i-1, so combo index n maps back to item n+1 throughout the
        // dialog.
        String[] descriptions = new String[this.metaTableItems.Count()];

        for(int i = 1; i <= this.metaTableItems.Count(); ++i) {
            descriptions[i - 1] = this.metaTableItems.Item(i).TableDescription;
        }

        this.typeCombo = new JComboBox(descriptions);
        this.typeCombo.addActionListener(this);

        // This listener is already attached, so a match fires actionPerformed; because table is
        // still null, the typeCombo branch does nothing. When several descriptions match, the last
        // one wins.
        for(int i = 0; i < this.typeCombo.getItemCount(); ++i) {
            if (this.typeCombo.getItemAt(i).equals(entityTypeField.getText())) {
                this.typeCombo.setSelectedIndex(i);
            }
        }

        typePanel.add(typeLabel);
        typePanel.add(this.typeCombo);
        this.typeCombo.addActionListener(this);
        northPanel.add(this.queryButton, "East");
        this.queryButton.addActionListener(this);
        this.add(centerPanel, "Center");
        centerPanel.setBorder(new TitledBorder(""));
        this.scrollPane = new JScrollPane();
        centerPanel.setLayout(new BorderLayout());
        centerPanel.add(this.scrollPane, "Center");
        // With no matching type, the first meta item's table is shown even though the combo has no
        // selection.
        if (this.typeCombo.getSelectedIndex() == -1) {
            System.out.println(this.metaTableItems.Count());
            this.table = this.loadTable(this.metaTableItems.Item(1).TableName);
        } else {
            this.table = this.loadTable(
                    this.metaTableItems.Item(this.typeCombo.getSelectedIndex() + 1).TableName);
        }

        this.scrollPane.setViewportView(this.table);
        // Restores an earlier choice: the last cell past the sequence column whose text equals the
        // tag value sets selectedRow and selectedColumn. An empty tag value skips the search.
        if (!tagValueField.getText().equals("")) {
            for(int row = 0; row < this.table.getRowCount(); ++row) {
                for(int column = 1; column < this.table.getColumnCount(); ++column) {
                    if (this.table.getValueAt(row, column).equals(tagValueField.getText())) {
                        this.selectedRow = row;
                        this.selectedColumn = column;
                    }
                }
            }
        }

        this.add(southPanel, "South");
        JPanel selectPanel = new JPanel();
        JPanel buttonBarPanel = new JPanel();
        JPanel buttonPanel = new JPanel();
        southPanel.setLayout(new BorderLayout());
        southPanel.add(selectPanel, "Center");
        selectPanel.setBorder(new TitledBorder(""));
        selectPanel.setLayout(new BorderLayout());
        selectPanel.add(this.selectButton, "West");
        this.selectButton.addActionListener(this);
        JPanel tagPanel = new JPanel();
        selectPanel.add(tagPanel, "East");
        JLabel tagLabel = new JLabel("设置tag值字段");
        tagPanel.setLayout(new GridLayout(1, 2, 5, 5));
        tagPanel.add(tagLabel);
        tagPanel.add(this.tagFieldCombo);
        // A tag found in table column c selects combo index c-1; for example, a tag in column 2
        // selects the code choice.
        if (this.selectedColumn != -1) {
            this.tagFieldCombo.setSelectedIndex(this.selectedColumn - 1);
        }

        southPanel.add(buttonBarPanel, "South");
        buttonBarPanel.setBorder(new TitledBorder(""));
        buttonBarPanel.setLayout(new BorderLayout());
        buttonBarPanel.add(buttonPanel, "East");
        buttonPanel.setLayout(new GridLayout(1, 2, 5, 5));
        buttonPanel.add(this.okButton);
        this.okButton.addActionListener(this);
        this.okButton.setMnemonic('O');
        buttonPanel.add(this.cancelButton);
        this.cancelButton.addActionListener(this);
        this.cancelButton.setMnemonic('C');
    }

    /**
     * Builds a fresh table each call. An empty name gives an empty grid with the four headers.
     * Otherwise it queries the table and fills one row per record from its id, code and name
     * fields. On an SQLException the trace is printed and no model is set.
     */
    private JTable loadTable(String tableName) {
        JTable newTable = new ReadOnlyTable3(this);
        if (tableName.equals("")) {
            String[] columnNames = new String[]{"序号", "ID", "代码", "名称"};
            DefaultTableModel model = new DefaultTableModel((Object[][])null, columnNames);
            newTable.setModel(model);
        } else {
            Vector rows = new Vector();

            try {
                BKRowSet rowSet;
                for((rowSet = BillMidLib.MBillContext_DBQuery(tableName, GeometryUtil.env)).bkFirst(); !rowSet.bkIsAfterLast(); rowSet.bkNext()) {
                    String[] row;
                    (row = new String[3])[0] = rowSet.bkGetString("id");
                    row[1] = rowSet.bkGetString("code");
                    row[2] = rowSet.bkGetString("name");
                    rows.add(row);
                }

                String[][] data = new String[rows.size()][4];
                String[] columnNames = new String[]{"序号", "ID", "代码", "名称"};

                for(int i = 0; i < rows.size(); ++i) {
                    // The sequence column counts from 0 in query order.
                    data[i][0] = i + "";
                    data[i][1] = ((String[])rows.get(i))[0];
                    data[i][2] = ((String[])rows.get(i))[1];
                    data[i][3] = ((String[])rows.get(i))[2];
                }

                DefaultTableModel model = new DefaultTableModel(data, columnNames);
                newTable.setModel(model);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        newTable.setBackground(Color.white);
        DefaultTableCellRenderer headerRenderer;
        (headerRenderer = (DefaultTableCellRenderer)newTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        newTable.getTableHeader().setReorderingAllowed(false);
        // Keeps the sequence column narrow, at most 40 pixels.
        newTable.getColumnModel().getColumn(0).setMaxWidth(40);
        int columnCount = newTable.getColumnModel().getColumnCount();

        // Every column gets its own HighlightRowRenderer bound to this dialog.
        for(int i = 0; i < columnCount; ++i) {
            newTable.getColumnModel().getColumn(i).setCellRenderer(new HighlightRowRenderer(
                    this, (byte) 0));
        }

        // The dialog listens for double clicks on each new table; see mouseClicked.
        newTable.addMouseListener(this);
        return newTable;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Dispatches on the event source: OK, cancel, query, select, or a type change.
        if (event.getSource() == this.okButton) {
            if (this.selectedRow == -1) {
                JOptionPane.showMessageDialog(this, "未选中，请选择！");
            } else {
                this.entityTypeField.setText(this.typeCombo.getSelectedItem().toString());
                // The name column (3) becomes the shape's text; the tag comes from column tag
                // index + 1, so index 0 gives the ID.
                this.targetField.setText(this.table.getValueAt(this.selectedRow, 3).toString());
                this.targetField.setTAG(this.table
                        .getValueAt(this.selectedRow,
                                    this.tagFieldCombo.getSelectedIndex() + 1).toString());
                this.tagValueField.setText(this.table.getValueAt(this.selectedRow,
                        this.tagFieldCombo.getSelectedIndex() + 1).toString());
                // OK and cancel hide the dialog rather than dispose it.
                this.setVisible(false);
            }
        } else if (event.getSource() == this.cancelButton) {
            this.setVisible(false);
        } else if (event.getSource() == this.queryButton) {
            // Query clears the chosen row and reloads the grid from the currently selected type.
            this.selectedRow = -1;
            this.table = this.loadTable(
                    this.metaTableItems.Item(this.typeCombo.getSelectedIndex() + 1).TableName);
            this.scrollPane.setViewportView(this.table);
            // Hiding and showing the scroll pane makes it redraw with the new table.
            this.scrollPane.setVisible(false);
            this.scrollPane.setVisible(true);
        } else if (event.getSource() == this.selectButton) {
            int[] selectedRows;
            // Of several selected rows, the last one becomes the choice; for example, rows 2, 5
            // and 7 give 7.
            if ((selectedRows = this.table.getSelectedRows()).length > 0
                    && this.selectedRow != selectedRows[selectedRows.length - 1]) {
                this.selectedRow = selectedRows[selectedRows.length - 1];
            }

            this.scrollPane.setVisible(false);
            this.scrollPane.setVisible(true);
        } else if (event.getSource() == this.typeCombo) {
            // table is null only while the constructor sets up the combo, so events during
            // construction are ignored.
            if (this.table != null) {
                // the table is emptied, so no earlier row stays selected
                this.selectedRow = -1;
                // A type change shows an empty grid until query is pressed.
                this.table = this.loadTable("");
                this.scrollPane.setViewportView(this.table);
                this.scrollPane.setVisible(false);
                this.scrollPane.setVisible(true);
            }
        }

    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        // A double click on the table does the same as the select button.
        if (event.getSource() == this.table && event.getClickCount() == 2) {
            int[] selectedRows;
            if ((selectedRows = this.table.getSelectedRows()).length > 0
                    && this.selectedRow != selectedRows[selectedRows.length - 1]) {
                this.selectedRow = selectedRows[selectedRows.length - 1];
            }

            this.scrollPane.setVisible(false);
            this.scrollPane.setVisible(true);
        }

    }

    @Override
    public final void mousePressed(MouseEvent mouseEvent) {
    }

    @Override
    public final void mouseReleased(MouseEvent mouseEvent) {
    }

    @Override
    public final void mouseEntered(MouseEvent mouseEvent) {
    }

    @Override
    public final void mouseExited(MouseEvent mouseEvent) {
    }
}
