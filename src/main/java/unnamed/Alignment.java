/*
 * Six alignment constants, three horizontal and three vertical, with helpers that convert them to
 * and from their names; parse and nameOf use the same spellings, so a name from nameOf parses back
 * to its constant.
 */
package unnamed;

public enum Alignment
{
    Left,
    Center,
    Right,
    Top,
    VCenter,
    Bottom;

    /**
     * Returns a copy of the constants, so a caller can change the array without affecting anyone
     * else.
     */
    public static Alignment[] all()
    {
        return values().clone();
    }

    /**
     * Matching ignores case, so "vcenter" gives VCenter; an unknown name gives null, and a null
     * argument throws NullPointerException.
     */
    public static Alignment parse(String s)
    {
        Alignment a = null;
        if (s.equalsIgnoreCase("Left"))
        {
            a = Alignment.Left;
        }
        else if (s.equalsIgnoreCase("Center"))
        {
            a = Alignment.Center;
        }
        else if (s.equalsIgnoreCase("Right"))
        {
            a = Alignment.Right;
        }
        else if (s.equalsIgnoreCase("Top"))
        {
            a = Alignment.Top;
        }
        else if (s.equalsIgnoreCase("VCenter"))
        {
            a = Alignment.VCenter;
        }
        else if (s.equalsIgnoreCase("Bottom"))
        {
            a = Alignment.Bottom;
        }

        return a;
    }

    /**
     * A null argument throws NullPointerException at the switch.
     */
    public static String nameOf(Alignment alignment)
    {
        String s = "";
        switch (alignment)
        {
            case Left:
                s = "Left";
                break;
            case Center:
                s = "Center";
                break;
            case Right:
                s = "Right";
                break;
            case Top:
                s = "Top";
                break;
            case VCenter:
                s = "VCenter";
                break;
            case Bottom:
                s = "Bottom";
                break;
            default:
                break;

        }

        return s;
    }
}
