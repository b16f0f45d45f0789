/*
 * Pairs a Swing component with an owning GradientButton field; the constructor sets only the
 * component.
 */
package unnamed;

import javax.swing.JComponent;

public final class ComponentEntry {
    public JComponent component = null;
    public GradientButton owner = null;

    public ComponentEntry(ComponentEntry2 group, JComponent contain) {
        this.component = contain;
    }
}
