/*
 * Models a tree node with a key, a display label built as "caption(key)", a kind code, and a
 * children list. The three find methods read that list as VersionInfo objects, each with one
 * linear scan, so any other element type makes the cast throw ClassCastException. findPreferred
 * prefers base version 1 or 4, findHeaviest picks the highest version, and findMaxSlot returns the
 * largest productId.
 */
package unnamed;

import java.util.ArrayList;

public final class TreeNode5
{
    public String name;
    public String label;
    public int kind = 0;
    public int weight = 1;

    public String comment = ""; 
    public ArrayList children = new ArrayList();

    public TreeNode5(String key, String caption, int type)
    {
        name = key;
        // String.valueOf turns a null caption into "null". A caption "Sales" with key "S1" gives
        // the label "Sales(S1)".
        label = String.valueOf(caption) + "(" + key + ")";
        kind = type;
    }

    /**
     * Find preferred version
     */
    public final VersionInfo findPreferred()
    {
        for(int i = 0; i < children.size(); i++)
        {
            VersionInfo vi;
            // The first child in list order with base version 1 or 4 wins.
            if((vi = (VersionInfo)children.get(i)).baseVersion == 1 || vi.baseVersion == 4)
            {
                return vi;
            }
        }
        /* none with base version 1 or 4, take the highest version */
        VersionInfo t = new VersionInfo();
        for(int i = 0; i < children.size(); i++)
        {
            VersionInfo vi;
            if((vi = (VersionInfo)children.get(i)).version > t.version)
            {
                t = vi;
            }
        }
        return t;      
    }

    public final String toString()
    {
        return label;
    }

    /**
     * Find heaviest version
     */
    public final VersionInfo findHeaviest()
    {
        // Returns null for an empty list. Because the comparison is strict, an earlier child keeps
        // its place when versions tie.
        VersionInfo res = null;
        for(int i = 0; i < children.size(); i++)
        {
            VersionInfo t;
            if(res == null)
            {
                res = (VersionInfo)children.get(i);
            }
            else if((t = (VersionInfo)children.get(i)).version > res.version)
            {
                res = t;
            }
        }
        return res;
    }

    /**
     * Find maximum product id
     */
    public final int findMaxSlot()
    {
        // Returns -1 when the list is empty or no productId is above -1.
        int max = -1;
        for(int i = 0; i < children.size(); i++)
        {
            VersionInfo t;
            if((t = (VersionInfo)children.get(i)).productId > max)
            {
            	max = t.productId;
            }
        }
        return max;
    }
}
