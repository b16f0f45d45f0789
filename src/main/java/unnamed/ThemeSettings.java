/*
 * Mutable holder of display settings: visible, enabled and editable start true, while title, both
 * colours and the items list start null.
 */
package unnamed;

import java.awt.Color;
import java.util.ArrayList;

public final class ThemeSettings
{
    public boolean visible;
    public boolean enabled;
    public boolean editable;
    public String title;
    public Color foreground;
    public Color background;
    public ArrayList items;
    
    public ThemeSettings() {
        this.visible = true;
        this.enabled = true;
        this.editable = true;
        this.title = null;
        this.foreground = null;
        this.background = null;
        this.items = null;
    }
}
