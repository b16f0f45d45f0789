package unnamed;

import javax.swing.JTable;


final class FirstColumnEditableTable extends JTable
{

    /**
     * Only view column 0, the enable flag, is editable. Every other column is read-only.
     */
    public final boolean isCellEditable(int rowIndex, int vColIndex)
    {
        if (vColIndex == 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    FirstColumnEditableTable(MultiPropertyDialog dialog)
    {
    }
}
