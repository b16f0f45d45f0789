/*
 * JTable whose cells are editable only in view column 0; the constructor does not keep its dialog
 * argument.
 */
package unnamed;

import javax.swing.JTable;


final class FirstColumnEditableTable2 extends JTable
{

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

    FirstColumnEditableTable2(BatchCreateStep2Dialog checkboxtablecontext)
    {
    }
}
