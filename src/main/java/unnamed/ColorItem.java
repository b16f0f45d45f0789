package unnamed;

import java.awt.Color;

/**
 * Pairs a color with a display label. toString returns the label, so anything that renders the
 * item as text shows the label.
 */
final
class ColorItem {
    Color color;

    @Override
    public String toString() {
        return this.label;
    }
    String label;
    public ColorItem(Color color, String label) {
        this.color = color;
        this.label = label;
    }
}
