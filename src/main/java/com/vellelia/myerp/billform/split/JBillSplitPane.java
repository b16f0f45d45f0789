/*
 * Lays out two child components on either side of a draggable divider and tracks a drag of that
 * divider. A drag runs in a fixed order: recordDividerState captures the divider's start offset
 * and thickness, setDragPosition repaints a strip in the dragging colour at each new offset, and
 * endDrag applies the move to the rectangles held by the BillSplitLayout, pins one side's size and
 * revalidates. The fold methods instead flip the layout's hidden flags, lay out again and notify
 * the optional listener. State is shared directly through the layout's package-visible arrays,
 * where bounds and components use 0 for the first side, 1 for the divider and 2 for the second.
 */
package com.vellelia.myerp.billform.split;

import com.vellelia.myerp.billform.intf.ISplitPanelListener;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.skin.SkinManager;
import com.vellelia.myerp.ui.override.JYIGOPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.peer.ComponentPeer;
import java.awt.peer.LightweightPeer;

import javax.swing.BorderFactory;
import javax.swing.UIManager;

import unnamed.SplitDivider;

public class JBillSplitPane extends JYIGOPanel {

    /**
     * Notified after foldFirst or foldSecond; when null, nothing is notified.
     */
    public ISplitPanelListener splitListener = null;

    public boolean oneTouchExpandable = false;

    /**
     * Divider offset along the split axis captured by recordDividerState; endDrag measures the
     * drag against it.
     */
    private int dragStart;

    /**
     * Current ghost offset during a drag; endDrag resets it to -1, which paint treats as no drag
     * in progress.
     */
    private int dragPosition;

    /**
     * Divider thickness along the split axis, captured at drag start and used as the thickness of
     * the repainted and filled strip.
     */
    private int dividerLength;

    /**
     * Colour of the ghost strip painted while dragging, read from the UIManager defaults when the
     * pane is created.
     */
    private Color draggingColor = UIManager.getColor("SplitPaneDivider.draggingColor");

    /**
     * A value of 1 makes offsets and sizes run along x and use widths; any other value runs along
     * y and uses heights.
     */
    private int orientation = -1;

    public Component firstComponent = null;

    public Component secondComponent = null;

    /**
     * Added to the pane as its last child in every constructor.
     */
    SplitDivider divider = null;

    private BillSplitLayout layout = null;

    /**
     * Index 0 holds the first side's distance and 1 the second's; the constructors replace null
     * with a default, but setSplitDistance stores whatever it is given.
     */
    BillSplitDistance[] splitDistances = new BillSplitDistance[2];

    /**
     * Full form: the same steps as the five-argument constructor, plus it stores the listener that
     * foldFirst and foldSecond notify.
     */
    public JBillSplitPane(int orientation, BillSplitDistance fd, BillSplitDistance sd, Component fc, Component sc, ISplitPanelListener listener) {
        this.orientation = orientation;
        this.divider = new SplitDivider(this);
        this.divider.border = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray);
        this.firstComponent = fc;
        this.secondComponent = sc;
        if (fd == null) {
            fd = new BillSplitDistance(false, -1, 0.5);
        }
        if (sd == null) {
            sd = new BillSplitDistance(false, -1, 0.5);
        }

        this.splitDistances[0] = fd;
        this.splitDistances[1] = sd;

        this.layout = new BillSplitLayout(this);
        setLayout(this.layout);
        if (this.firstComponent != null) {
            this.add(this.firstComponent);
        }
        if (this.secondComponent != null) {
            this.add(this.secondComponent);
        }
        this.add(divider);

        this.splitListener = listener;

        configureAppearance();
    }

    /**
     * Null distances fall back to the same default for both sides; null components are simply not
     * added, and the divider is always added after them with a light grey matte border.
     */
    public JBillSplitPane(int orientation, BillSplitDistance fd, BillSplitDistance sd, Component fc, Component sc) {
        this.orientation = orientation;
        this.divider = new SplitDivider(this);
        this.divider.border = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray);
        this.firstComponent = fc;
        this.secondComponent = sc;
        if (fd == null) {
            fd = new BillSplitDistance(false, -1, 0.5);
        }
        if (sd == null) {
            sd = new BillSplitDistance(false, -1, 0.5);
        }

        this.splitDistances[0] = fd;
        this.splitDistances[1] = sd;

        this.layout = new BillSplitLayout(this);
        setLayout(this.layout);

        if (this.firstComponent != null) {
            this.add(this.firstComponent);
        }
        if (this.secondComponent != null) {
            this.add(this.secondComponent);
        }
        this.add(divider);
        configureAppearance();
    }

    /**
     * Adds only the divider; the two sides are supplied later through setFirstComponent and
     * setSecondComponent.
     */
    public JBillSplitPane(int orientation, BillSplitDistance fd, BillSplitDistance sd) {
        this.orientation = orientation;
        this.divider = new SplitDivider(this);
        if (fd == null) {
            fd = new BillSplitDistance(false, -1, 0.5);
        }
        if (sd == null) {
            sd = new BillSplitDistance(false, -1, 0.5);
        }

        this.splitDistances[0] = fd;
        this.splitDistances[1] = sd;

        this.layout = new BillSplitLayout(this);
        setLayout(this.layout);

        this.add(divider);
        configureAppearance();
    }

    /**
     * Drops any border and takes the panel background from the current skin; every constructor
     * calls it last.
     */
    private void configureAppearance() {
        this.setBorder(null);
        this.setBackground(SkinManager.getSkin().getPanelBackground());
    }

    public void setDividerVisible(boolean visible) {
        this.divider.setVisible(visible);
    }

    public boolean isDividerVisible() {
        return this.divider.isVisible();
    }

    /**
     * Only replaces both entries; no layout or repaint is triggered here.
     */
    public void setSplitDistance(BillSplitDistance fd, BillSplitDistance sd) {
        this.splitDistances[0] = fd;
        this.splitDistances[1] = sd;
    }

    /**
     * Updates both copies of the orientation, since the drag and paint code read the pane's field
     * while endDrag reads the layout's.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        this.layout.orientation = orientation;
    }

    public int getOrientation() {
        return this.orientation;
    }

    /**
     * The flag is stored before the divider rebuilds its buttons.
     */
    public void setOneTouchExpandable(boolean expandable) {
        this.oneTouchExpandable = expandable;
        this.divider.initButtons();
    }

    /**
     * First step of a drag: records the start offset and thickness along the split axis and primes
     * dragPosition with the divider's current edge, so the ghost starts where the divider is.
     */
    public final void recordDividerState() {
        Component leftComponent = this.firstComponent;
        Component rightComponent = this.secondComponent;
        // Example: with orientation 1 and the divider at x = 240, dragStart becomes 240.
        this.dragStart = this.orientation == 1 ? this.divider.getLocation().x : this.divider.getLocation().y;
        // the peers are queried only; their results are not used
        ComponentPeer leftPeer;
        if ((leftComponent == null || !leftComponent.isDisplayable() || leftComponent.isLightweight())
                && rightComponent != null) {
            rightComponent.isLightweight();
        }

        if (this.orientation == 1) {
            this.dragPosition = this.divider.getBounds().x;
            this.dividerLength = this.divider.getSize().width;
        } else {
            this.dragPosition = this.divider.getBounds().y;
            this.dividerLength = this.divider.getSize().height;
        }
    }

    /**
     * Moves the ghost: the old band is repainted to erase it and the new band to draw it, each
     * dividerLength thick and spanning the full pane. An unchanged position returns early and
     * repaints nothing.
     */
    public final void setDragPosition(int dragPosition) {
        if (this.dragPosition == dragPosition) {
            return;
        }
        int oldPosition = this.dragPosition;
        this.dragPosition = dragPosition;

        if (this.orientation == 1) {
            int length = getHeight();
            this.repaint(oldPosition, 0, this.dividerLength, length);
            this.repaint(dragPosition, 0, this.dividerLength, length);
        } else {
            int length = getWidth();
            this.repaint(0, oldPosition, length, this.dividerLength);
            this.repaint(0, dragPosition, length, this.dividerLength);
        }
    }

    /**
     * Last step of a drag. Moves of 5 pixels or less are discarded; larger ones shift the layout's
     * stored rectangles before the ghost is cleared.
     */
    public final void endDrag(int dragPosition) {
        setDragPosition(dragPosition);
        DebugUtil.debug("when end begin:" + this.dragStart + " end:" + this.dragPosition);
        if (Math.abs(this.dragPosition - this.dragStart) > 5) {
            BillSplitLayout splitLayout = this.layout;
            int dragStart = this.dragStart;
            int dragPosition1 = this.dragPosition;

            // Positive when the divider moved back toward lower offsets. Example: start 240, end
            // 180 along x gives dragAmount 60, so the first side narrows by 60, the divider and
            // second side move left 60 and the second side widens by 60.
            int dragAmount = dragStart - dragPosition1;

            // Clears any fold so both sides show at their new sizes.
            splitLayout.hidden[0] = false;
            splitLayout.hidden[1] = false;

            Rectangle firstRect = splitLayout.bounds[0];
            Rectangle dividerRect = splitLayout.bounds[1];
            Rectangle secondRect = splitLayout.bounds[2];

            // When findFixedIndex returns 0 the second side's new size is pinned and the first's
            // set to -1; any other result pins the first side's size instead.
            int fixedIndex = splitLayout.findFixedIndex();
            boolean bNoFixedIndex = fixedIndex == 0;

            if (splitLayout.orientation == 1) {
                firstRect.width -= dragAmount;
                dividerRect.x -= dragAmount;
                secondRect.width += dragAmount;
                secondRect.x -= dragAmount;
                if (!bNoFixedIndex) {
                    splitLayout.fixedSizes[0] = firstRect.width;
                    splitLayout.fixedSizes[1] = -1;
                } else {
                    splitLayout.fixedSizes[0] = -1;
                    splitLayout.fixedSizes[1] = secondRect.width;
                }

            } else {
                firstRect.height -= dragAmount;
                dividerRect.y -= dragAmount;
                secondRect.height += dragAmount;
                secondRect.y -= dragAmount;
                if (!bNoFixedIndex) {
                    splitLayout.fixedSizes[0] = firstRect.height;
                    splitLayout.fixedSizes[1] = -1;
                } else {
                    splitLayout.fixedSizes[0] = -1;
                    splitLayout.fixedSizes[1] = secondRect.height;
                }
            }

            // Applies the rectangles to the children at once; null slots are skipped.
            if (splitLayout.components[0] != null) {
                splitLayout.components[0].setBounds(firstRect);
            }
            if (splitLayout.components[1] != null) {
                splitLayout.components[1].setBounds(dividerRect);
            }
            if (splitLayout.components[2] != null) {
                splitLayout.components[2].setBounds(secondRect);
            }

            // Revalidates so the layout runs again with the new fixed sizes.
            splitLayout.splitPane.revalidate();
        }
        // Runs whether or not the move was applied, so the next paint draws no ghost.
        this.dragPosition = -1;
    }

    /**
     * Paints nothing while App.canPaint() is false; otherwise paints the children, then during a
     * drag fills the ghost strip over them, one pixel short of the band in each dimension.
     */
    @Override
    public void paint(Graphics g) {
        if (!App.canPaint()) {
            return;
        }
        super.paint(g);

        int dividerSpan = getWidth();
        int dividerSpread = getHeight();

        if (this.dragPosition != -1) {
            g.setColor(this.draggingColor);
            if (this.orientation == 1) {
                g.fillRect(this.dragPosition, 0, this.dividerLength - 1, dividerSpread - 1);
            } else {
                g.fillRect(0, this.dragPosition, dividerSpan - 1, this.dividerLength - 1);
            }
        }
    }

    /**
     * Hides the first side and shows the second, lays out immediately, refreshes child visibility,
     * revalidates and then notifies the listener if one is set; foldSecond mirrors it.
     */
    public void foldFirst() {
        Insets insets = getInsets();
        BillSplitLayout layout = this.layout;
        layout.hidden[0] = true;
        layout.hidden[1] = false;
        layout.layoutComponents(this, insets, false);
        layout.updatePanelVisibility();
        layout.splitPane.revalidate();

        if (this.splitListener != null) {
            this.splitListener.fireSplitPanelChanged();
        }
    }

    public void foldSecond() {
        Insets insets = getInsets();
        BillSplitLayout layout = this.layout;
        layout.hidden[0] = false;
        layout.hidden[1] = true;
        layout.layoutComponents(this, insets, false);
        layout.updatePanelVisibility();
        layout.splitPane.revalidate();

        if (this.splitListener != null) {
            this.splitListener.fireSplitPanelChanged();
        }
    }

    /**
     * Shows both sides again through the same steps as the fold methods, but notifies no listener.
     */
    public void resetFold() {
        Insets insets = getInsets();
        BillSplitLayout layout = this.layout;
        layout.hidden[0] = false;
        layout.hidden[1] = false;
        layout.layoutComponents(this, insets, false);
        layout.updatePanelVisibility();
        layout.splitPane.revalidate();
    }

    public boolean isFirstFold() {
        return this.layout.hidden[0];
    }

    public boolean isSecondFold() {
        return this.layout.hidden[1];
    }


    /**
     * The old component is removed only when a different one is given; layout slot 0 is then
     * written and the current component added.
     */
    public void setFirstComponent(Component first) {
        if (this.firstComponent != first) {
            if (this.firstComponent != null) {
                this.remove(this.firstComponent);
            }
            this.firstComponent = first;
        }
        this.layout.components[0] = this.firstComponent;
        if (this.firstComponent != null) {
            this.add(this.firstComponent);
        }
    }

    /**
     * Swaps the second side and its layout slot 2; passing the current component again changes
     * nothing.
     */
    public void setSecondComponent(Component second) {
        if (this.secondComponent != second) {
            if (this.secondComponent != null) {
                this.remove(this.secondComponent);
            }
            this.secondComponent = second;
            this.layout.components[2] = this.secondComponent;
            if (this.secondComponent != null) {
                this.add(this.secondComponent);
            }
        }
    }

    /**
     * Writes the divider thickness straight into the layout without a relayout.
     */
    public void setDividerSpan(int dividerSize) {
        this.layout.dividerSize = dividerSize;
    }

    /**
     * Guarded against a null divider; the value is stored in the divider's expanded field as
     * given.
     */
    public void setResizable(boolean value) {
        if (this.divider != null) {
            this.divider.expanded = value;
        }
    }

    public void setLeftButtonName(String lname) {
        this.divider.setShrinkButtonName(lname);
    }

    public void setRightButtonName(String rname) {
        this.divider.setExpandButtonName(rname);
    }

}
