/*
 * Split pane with a fixed 3-pixel divider whose two sides can be collapsed to their minimum size
 * and later restored. Nested panes pass the request up to the enclosing CollapsibleSplitPane when
 * both sides of an inner one are hidden. collapseChild saves the size and divider location while
 * the other side is still visible, then marks a side hidden and shrinks it. restoreChild scales
 * the saved location to the current size, and doLayout keeps hidden sides at minimum size after
 * every layout. getResizeWeight shares out extra space according to which sides report themselves
 * fixed or resizable.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.BasicSplitPaneUI;
import com.vellelia.myerp.uicontroldesign.docking.EclipseSplitPaneUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class CollapsibleSplitPane extends JSplitPane {
    /**
     * Both hidden flags are read by doLayout, collapseChild and restoreChild, and set or cleared
     * only by the last two.
     */
    public boolean leftHidden = false;
    public boolean rightHidden = false;
    public Dimension savedSize;
    public int savedDividerLocation;

    @Override // javax.swing.JSplitPane, javax.swing.JComponent
    public void updateUI() {
        // The Eclipse-style UI is reinstalled on every look-and-feel update, with a 3-pixel
        // divider and no divider border.
        BasicSplitPaneUI ui = new EclipseSplitPaneUI();
        setUI(ui);
        ui.getHost().setDividerWidth(3);
        Border border = null;
        ui.getHost().dividerBorder = border;
        revalidate();
        setContinuousLayout(true);
    }

    @Override // javax.swing.JSplitPane
    public int getDividerSize() {
        return 3;
    }

    @Override // javax.swing.JSplitPane
    public double getResizeWeight() {
        // Weights apply only when the left component is a ValidatableComponent; 1.0 gives all
        // extra space to the left side, 0.0 gives it all to the right.
        if (!(getLeftComponent() instanceof ValidatableComponent)) {
            return super.getResizeWeight();
        }
        boolean left = ((ValidatableComponent) getLeftComponent()).isFixed();
        boolean right = ((ValidatableComponent) getRightComponent()).isFixed();
        if (!left && right) {
            return 1.0d;
        }
        if (left && !right) {
            return 0.0d;
        }
        // When both sides are fixed, the weight is also 0.0.
        if (left && right) {
            return 0.0d;
        }
        // When neither side is fixed, the resizable flags decide, and equal flags split extra
        // space evenly at 0.5.
        boolean left2 = ((ValidatableComponent) getLeftComponent()).isResizable();
        boolean right2 = ((ValidatableComponent) getRightComponent()).isResizable();
        if (left2 && !right2) {
            return 1.0d;
        }
        if (!left2 && right2) {
            return 0.0d;
        }
        return 0.5d;
    }

    public final void saveDividerState() {
        this.savedSize = getSize();
        this.savedDividerLocation = getDividerLocation();
    }

    public final void setPreferredLayout(Dimension dimension, int divideLocation) {
        setPreferredSize(dimension);
        Insets insets = getInsets();
        // Insets are removed first; e.g. width 500, left and right insets of 5 and a horizontal
        // location of 200 give a content width of 490, a left width of 195 and a right width of
        // 490-200+5-3 = 292.
        Dimension prefContentSize = new Dimension(dimension.width - (insets.left + insets.right), dimension.height - (insets.top + insets.bottom));
        if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
            Dimension prefLeftCompSize = new Dimension(divideLocation - insets.left, prefContentSize.height);
            getLeftComponent().setPreferredSize(prefLeftCompSize);
            Dimension prefRightCompSize = new Dimension(prefContentSize.width - divideLocation + insets.left - getDividerSize(), prefContentSize.height);
            getRightComponent().setPreferredSize(prefRightCompSize);
            return;
        }
        Dimension preLeftCompSize2 = new Dimension(prefContentSize.width, divideLocation - insets.top);
        getLeftComponent().setPreferredSize(preLeftCompSize2);
        Dimension prefRightCompSize2 = new Dimension(prefContentSize.width, prefContentSize.height - divideLocation + insets.top - getDividerSize());
        getRightComponent().setPreferredSize(prefRightCompSize2);
    }

    public final void collapseChild(Component child) {
        // The child is compared through its parent, so it must sit inside a wrapper that is this
        // pane's left or right component.
        boolean isLeft = child.getParent() == getLeftComponent();
        // State is saved only while the opposite side is still visible; collapsing the second side
        // instead collapses this whole pane in the enclosing split pane, if there is one.
        if (isLeft && !this.rightHidden) {
            saveDividerState();
        } else if (!isLeft && !this.leftHidden) {
            saveDividerState();
        } else {
            CollapsibleSplitPane splitPane = (CollapsibleSplitPane) SwingUtilities.getAncestorOfClass(CollapsibleSplitPane.class, this);
            if (splitPane != null) {
                splitPane.collapseChild(this);
            }
        }
        if (isLeft) {
            this.leftHidden = true;
        } else {
            this.rightHidden = true;
        }
        // Both the child and its wrapper take the minimum size, and resetToPreferredSizes then
        // moves the divider.
        Dimension minimumSize = child.getMinimumSize();
        child.setPreferredSize(minimumSize);
        child.getParent().setPreferredSize(minimumSize);
        resetToPreferredSizes();
    }

    public final void restoreChild(Component child) {
        // When both sides were hidden, the enclosing pane restores this one first, and the divider
        // returns to the preferred sizes rather than to the saved location.
        if (this.leftHidden && this.rightHidden) {
            CollapsibleSplitPane splitPane = (CollapsibleSplitPane) SwingUtilities.getAncestorOfClass(CollapsibleSplitPane.class, this);
            if (splitPane != null) {
                splitPane.restoreChild(this);
            }
            resetToPreferredSizes();
        } else if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
            // The saved location is scaled by the size ratio with integer division, e.g. 200 saved
            // at width 400 becomes 300 at width 600; savedSize comes from an earlier collapse.
            setDividerLocation((this.savedDividerLocation * getSize().width) / this.savedSize.width);
        } else {
            setDividerLocation((this.savedDividerLocation * getSize().height) / this.savedSize.height);
        }
        boolean isLeft = child.getParent() == getLeftComponent();
        if (isLeft) {
            this.leftHidden = false;
        } else {
            this.rightHidden = false;
        }
    }

    @Override // javax.swing.JSplitPane, java.awt.Container
    public void doLayout() {
        // After the default layout, hidden sides are shrunk back to their minimum size.
        super.doLayout();
        if (this.leftHidden) {
            getLeftComponent().setSize(getLeftComponent().getMinimumSize());
        }
        if (this.rightHidden) {
            getRightComponent().setSize(getRightComponent().getMinimumSize());
        }
    }

    @Override // java.awt.Container
    public void removeAll() {
        // The contents of both side components are cleared before the sides themselves are
        // removed.
        if (getLeftComponent() instanceof Container) {
            ((Container) getLeftComponent()).removeAll();
        }
        if (getRightComponent() instanceof Container) {
            ((Container) getRightComponent()).removeAll();
        }
        super.removeAll();
    }
}
