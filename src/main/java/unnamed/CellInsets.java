package unnamed;

public class CellInsets
{
    public int top;
    public int left;
    public int bottom;
    public int right;
    
    public CellInsets()
    {
        // All four insets start at zero; callers change the public fields directly.
        top = left = bottom = right = 0;
    }
}
