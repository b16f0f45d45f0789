/*
 * Holds a column count and a raw list whose entries are read back by index as TreeNode2.
 */
package unnamed;

import java.util.ArrayList;

public final class GridItemList 
{
    int NbCols = 0;

    ArrayList items = new ArrayList();

    public GridItemList(int nbCols)
    {
        this.NbCols = nbCols;
    }

    public final TreeNode2 getItem(int index)
    {
        return (TreeNode2)items.get(index);
    }
}
