/*
 * Panel that lists the owning table's index names in a one-column read-only table, with a toolbar
 * above and double-click handling. editSelectedIndex maps the selected row back to the index at
 * the same position in the owner's index list, opens an edit dialog, and on confirmation reloads
 * the list and marks the owner modified.
 */
package unnamed;

import com.vellelia.myerp.mid.schema.Index;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

public final class IndexPanel extends JPanel
{
    JTable indexTable;

    private DefaultTableModel tableModel;

    TableDesignPane owner;
    
    private DetailToolBar toolBar;
    
    public IndexPanel(final TableDesignPane owner) {
        super();
        this.owner = owner;
        this.indexTable = new JTable();
        // The model receives this panel, and its single column is added before the model is
        // attached to the JTable.
        this.tableModel = new ReadOnlyTableModel3(this);
        this.tableModel.addColumn("\u7d22\u5f15");
        this.indexTable.setModel(this.tableModel);
        this.indexTable.addMouseListener(new DoubleClickListener(this));
        this.setLayout(new BorderLayout());
        this.add(new JScrollPane(this.indexTable), "Center");
        this.toolBar = new DetailToolBar(this);
        this.add(this.toolBar, "North");
        
    }
    
    public final void reloadIndexes()
    {
        // Rows are cleared and then rebuilt in index-list order, so row i always matches
        // getIndexList().get(i), which editSelectedIndex relies on.
        this.tableModel.setRowCount(0);
        List indexes;
        Iterator iterator = (indexes = this.owner.table.getIndexList()).iterator();
        while (iterator.hasNext())
        {
            Index e = (Index) iterator.next();
            this.tableModel.addRow(new String[] { e.getName() });
        }
    }

    // 打开选中索引的编辑对话框，确认后刷新列表并标记为已修改
    static void editSelectedIndex(IndexPanel panel)
    {
        int selectedRow = panel.indexTable.getSelectedRow();
        // -1 means no row is selected; the method shows a prompt and returns.
        if (selectedRow == -1)
        {
            JOptionPane.showMessageDialog(null, "\u8bf7\u9009\u62e9\u8981\u4fee\u6539\u7684\u884c");
            return;
        }
        IndexEditDialog dialog = new IndexEditDialog(SwingUtilities.getWindowAncestor(panel), Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setMode(1);
        // Runs before the loop below, so the loop's changes act on whatever loadFields placed in
        // the two lists.
        dialog.loadFields(panel.owner.table);
        Index index = panel.owner.table.getIndexList().get(selectedRow);
        dialog.nameField.setText(index.getName());
        dialog.uniqueCheckBox.setSelected(index.isUnique());
        DefaultListModel availableModel = (DefaultListModel) dialog.availableFieldList.getModel();
        DefaultListModel selectedModel = (DefaultListModel) dialog.indexFieldList.getModel();
        // The selected list is rebuilt from the index's fields in order, and each field is removed
        // from the available list so it never appears in both.
        selectedModel.clear();
        for (String field : index.getFields())
        {
            selectedModel.addElement(field);
            availableModel.removeElement(field);
        }
        // A return value of 0 counts as confirmation; any other result leaves both the list and
        // the modified flag unchanged.
        if (dialog.showDialog() == 0)
        {
            panel.reloadIndexes();
            panel.owner.modified = true;
        }
    }
}
