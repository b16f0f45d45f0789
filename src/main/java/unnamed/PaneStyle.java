/*
 * Plain mutable holder for a pane's text and display settings: font size 20 and alignment 1 by
 * default, every string empty and font null.
 */
package unnamed;

import java.awt.Font;

public final class PaneStyle {
    public String text = "";
    public int fontSize = 20;
    public String fontName = "";
    public String colorName = "";
    public Font font = null;
    public int alignment = 1;
    public String prefix = "";
    public String suffix = "";
}
