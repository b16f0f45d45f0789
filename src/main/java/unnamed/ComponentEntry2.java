/*
 * Holds a named Swing component together with a selection flag that starts out false.
 */
package unnamed;

import javax.swing.JComponent;

public final class ComponentEntry2 {
    public String name = null;
    public JComponent component = null;
    public boolean selected = false;

    public ComponentEntry2(String name, JComponent component) {
        this.name = name;
        this.component = component;
    }
}
