/*
 * Singleton placeholder label with an etched border and a fixed caption. setUI, updateUI,
 * doLayout, validate, the no-argument repaint and paint all do nothing while App.canPaint() is
 * false, so the label stays inert until painting is allowed.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOLabel;

import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.plaf.ComponentUI;

public final class MapControlLabel extends JYIGOLabel {
    public static final MapControlLabel instance = new MapControlLabel();
    private boolean ready = false;
    private int labelState = 0;

    private MapControlLabel() {
        this.setBorder(BorderFactory.createEtchedBorder());
        this.setText("地图控件");
    }

    @Override
    public final void setUI(ComponentUI ui) {
        if (!App.canPaint()) {
            return;
        }
        super.setUI(ui);
    }

    @Override
    public final void updateUI() {
        if (!App.canPaint()) {
            return;
        }
        super.updateUI();
    }

    @Override
    public final void doLayout() {
        if (!App.canPaint()) {
            return;
        }
        super.doLayout();
    }

    @Override
    public final void validate() {
        if (!App.canPaint()) {
            return;
        }
        super.validate();
    }

    @Override
    public final void repaint() {
        if (!App.canPaint()) {
            return;
        }
        super.repaint();
    }

    @Override
    public final void paint(Graphics graphics) {
        if (!App.canPaint()) {
            return;
        }
        super.paint(graphics);
    }

    @Override
    public final void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // Calls super.doLayout directly, so resizing still lays out the label even while this
        // class's own guarded doLayout is suppressed.
        super.doLayout();
    }
}
