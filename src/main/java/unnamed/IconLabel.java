/*
 * Opaque white label that paints its icon itself, centered in its bounds, instead of handing it to
 * JLabel. All painting is skipped while App.canPaint returns false.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOLabel;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SwingConstants;

final class IconLabel extends JYIGOLabel {
    private Icon icon = null;

    public IconLabel() {
        super();
        this.setBackground(Color.white);
        this.setOpaque(true);
        this.setHorizontalAlignment(SwingConstants.CENTER);
    }
    
    @Override
    public final void setIcon(Icon pIcon) {
        // Not passed to super, so the label's own layout ignores the icon and only paint draws it.
        this.icon = pIcon;
    }
    
    @Override
    public final void paint(Graphics g) {
        if(!App.canPaint()){
            return;
        }
        
        super.paint(g);
        if(this.icon != null){
            // Shifting right by one halves the free space; width 100 with a 16-pixel icon gives x
            // = 42, and an icon larger than the label gives a negative offset.
            int xIcon = (this.getWidth() - this.icon.getIconWidth()) >> 1;
            int yIcon = (this.getHeight() - this.icon.getIconHeight()) >> 1;
            this.icon.paintIcon(this, g, xIcon, yIcon);
        }
    }
    
}
