/*
 * A Swing popup menu that shows a dictionary tree in a scroll pane next to a DicComboBox owner and
 * commits data when it closes. doPopup first points the tree at the owner's current selection in
 * single-selection mode, then computeBounds sizes the popup from the owner width, the tree's
 * preferred size and the usable screen area. The popup is then shown below or above the owner, as
 * space allows. A ResizeHandler is attached to the tree, and adjustPopupSize can later grow the
 * popup but never shrinks it. Every hide fires the listener's fireDataCommit.
 */
package unnamed;

import com.vellelia.myerp.billform.diccombo.DicTreeEventListener;
import com.vellelia.myerp.billform.diccombo.DicTreeModel;
import com.vellelia.myerp.billform.diccombo.IDictPopup;
import com.vellelia.myerp.billform.diccombo.JDicTree;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * 参照树形表弹出框的JPopupMenu
 */
public final class DicTreePopup extends JPopupMenu implements IDictPopup
{

    private DicTreeModel model = null;

    private JDicTree tree = null;

    private JScrollPane scrollPane = null;

    private DicTreeEventListener listener = null;

    private DicComboBox owner = null;

    /**
     * Lower bounds applied before the tree's preferred size can widen or heighten the popup; these
     * are static and not final.
     */
    private static int MIN_WIDTH = 200;

    private static int MIN_HEIGHT = 120;

    public DicTreePopup(DicComboBox owner, DicTreeModel model, DicTreeEventListener listener)
    {
        this.owner = owner;
        this.listener = listener;
        this.model = model;
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The popup itself does not take keyboard focus; key strokes are handed to the tree
        // through popupProcessKeyBinding.
        this.setFocusable(false);
        this.tree = new JDicTree(this.model, this.listener);
        this.scrollPane = new JScrollPane(this.tree);
        this.tree.addComponentListener(new ResizeHandler(this));
        this.add(this.scrollPane);
    }

    public final JDicTree getTree()
    {
        return this.tree;
    }

    public final void setThreeState(boolean b)
    {
        this.tree.setThreeState(b);
    }

    /**
     * Returns x and y as offsets from the owner's top-left corner, which doPopup passes straight
     * to show(owner, x, y).
     */
    final Rectangle computeBounds()
    {
        Dimension dim = this.owner.getSize();

        Insets insets = this.getInsets();
        // Width starts as the owner width minus the popup insets and is floored at MIN_WIDTH, e.g.
        // owner 150 with insets 1+1 gives 148, raised to 200.
        dim.width -= insets.left + insets.right;
        if (dim.width < MIN_WIDTH)
        {
            dim.width = MIN_WIDTH;
        }

        // Widened to fit the tree plus a visible vertical scrollbar, e.g. tree 260 plus bar 17
        // gives 277.
        dim.width = Math.max(dim.width, this.tree.getPreferredSize().width + (this.scrollPane.getVerticalScrollBar().isVisible() ? this.scrollPane.getVerticalScrollBar().getWidth() : 0));
        // Height starts at three tree rows, floored at MIN_HEIGHT (row 20 gives 60, raised to
        // 120), then raised to the tree's preferred height.
        dim.height = this.tree.getRowHeight() * 3;
        if (dim.height < MIN_HEIGHT)
        {
            dim.height = MIN_HEIGHT;
        }
        dim.height = Math.max(dim.height, this.tree.getPreferredSize().height + (this.scrollPane.getHorizontalScrollBar().isVisible() ? this.scrollPane.getHorizontalScrollBar().getHeight() : 0));

        Point p = new Point();
        // Converting the screen origin into owner coordinates yields the negated screen position
        // of the owner, e.g. owner at (300, 500) gives p = (-300, -500), so the screen rectangle
        // below is expressed relative to the owner.
        SwingUtilities.convertPointFromScreen(p, this.owner);

        // 计算弹出点
        Rectangle rect;
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        GraphicsConfiguration gc = this.owner.getGraphicsConfiguration();
        if (gc != null)
        {
            // Taskbar-like screen insets are removed from the usable area.
            Insets screenInsets = toolkit.getScreenInsets(gc);
            rect = gc.getBounds();
            rect.width -= screenInsets.left + screenInsets.right;
            rect.height -= screenInsets.top + screenInsets.bottom;
            rect.x += p.x + screenInsets.left;
            rect.y += p.y + screenInsets.top;
        }
        else
        {
            rect = new Rectangle(p, toolkit.getScreenSize());
        }

        Insets popupInsets = this.getInsets();
        dim.width += popupInsets.left + popupInsets.right + 1;
        dim.height += popupInsets.top + popupInsets.bottom + 1;

        // Space below the owner: with usable screen 0..1040 and owner at y 900, 24 high, rect.y is
        // -900 and maxHeight is 140 - 24 = 116.
        int maxHeight = rect.y + rect.height - owner.getSize().height;
        // When under 200 pixels remain below and the popup does not fit there, the space above the
        // owner (-rect.y, here 900) may be used instead.
        if (maxHeight < 200 && dim.height > maxHeight)
        {
            maxHeight = Math.max(maxHeight, -rect.y);
        }
        dim.height = Math.min(maxHeight, dim.height);

        // The popup opens below the owner (y = owner height) if it fits there, otherwise above it
        // (y = -height, e.g. -300).
        int y = dim.getSize().height <= rect.y + rect.height - owner.getSize().height ? owner.getSize().height : -dim.getSize().height;
        // Width is capped by the larger of the room right of the owner's left edge and the room
        // left of its right edge.
        dim.width = Math.min(Math.max(rect.x + rect.width, -rect.x + owner.getSize().width), dim.width);

        // Left-aligned with the owner when it fits to the right, otherwise right-aligned with the
        // owner's right edge.
        int x = dim.getSize().width <= rect.x + rect.width ? 0 : -dim.getSize().width + owner.getSize().width;

        return new Rectangle(x, y, dim.width, dim.height);
    }

    private void applyBounds(Rectangle rect)
    {
        // Only the size is applied here; the position goes to show.
        this.setPopupSize(rect.width, rect.height);
    }

    // 树的尺寸变化后，若需要更大的空间则放大弹出框
    void adjustPopupSize()
    {
        Rectangle rect = this.computeBounds();
        int width = rect.width;
        int height = rect.height;
        // Takes the new size only if either side grows, so a shrinking tree leaves the popup at
        // its current size.
        if (width > this.getWidth() || height > this.getHeight())
        {
            this.setPopupSize(width, height);
        }
    }

    @Override
    public final void uninstallUI()
    {
        // Detaches the scroll pane and clears the BoxLayout set in the constructor.
        this.removeAll();
        this.setLayout(null);
    }

    @Override
    public final void setVisible(boolean b)
    {
        super.setVisible(b);
        if (!b)
        {
            // Runs on every hide, whatever caused the popup to close.
            this.listener.fireDataCommit();
        }
    }

    public final boolean isSelectedCollectNode()
    {
        return this.tree.isSelectedCollectNode();
    }

    @Override
    public final boolean popupProcessKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
    {
        return this.tree.popupProcessKeyBinding(ks, e, condition, pressed);
    }

    @Override
    public final void setFirstID(int id)
    {
        // Does nothing in multi-selection mode; ids of zero or below fall back to the default
        // selection, and a negative row from expandToID skips scrolling.
        if (this.tree.getSingleSelectionMode())
        {
            if (id > 0)
            {
                this.tree.setSelectedID(id);
                int row = this.tree.expandToID(id);
                if (row >= 0)
                {
                    this.tree.scrollRowToVisible(row);
                }
            }
            else
            {
                this.tree.doSetDefaltSelection();
            }
        }
    }

    @Override
    public final void doPopup()
    {
        // 单选时先定位到当前选中的对象
        if (this.model.isSingleSelection())
        {
            if (this.owner.getSelectedId() != null)
            {
                this.tree.setSelectedID(this.owner.getSelectedId());
            }
            else
            {
                this.tree.doSetDefaltSelection();
            }
        }
        Rectangle rect = this.computeBounds();
        this.applyBounds(rect);
        this.tree.updateUI();
        // The same precomputed size is set again after updateUI; bounds are not recomputed from
        // the refreshed tree.
        applyBounds(rect);
        show(owner, rect.x, rect.y);
    }

    @Override
    public final void refresh()
    {
        this.tree.refresh();
    }
}
