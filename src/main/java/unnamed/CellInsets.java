/*
 * Holds four public integer insets, each zero after construction, with no range checks.
 */
package unnamed;

public class CellInsets
{
    public int topInset;
    public int leftInset;
    public int bottomInset;
    public int rightInset;
    
    public CellInsets()
    {
        topInset = leftInset = bottomInset = rightInset = 0;
    }
}
