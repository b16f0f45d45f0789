/*
 * Grid component that hosts an inner grid panel, a pager and two custom scroll bars in one
 * BillFormGrid2Impl panel arranged by a FilterLayout. updateScrollBars measures the grid through
 * fillScrollInfo, decides which bars show, sets their ranges and clamps the scroll position, then
 * fires a need-data event when the position moved. The constructor wires scroll and resize
 * listeners and, when painting is possible, cell navigation and batch key actions. Most component
 * methods forward to the host panel, so the host panel, not the base component, is what callers
 * see and lay out.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2Impl;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.core.App;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public final class ScrollingBillFormGrid extends BillFormGrid2
{

    /**
     * Stores the new grid panel in innerGrid, which the constructor uses as soon as super returns,
     * so it must already be set during the super constructor.
     */
    protected final void createGrid(BillFormTableModel2 model)
    {
        BillFormGridPanel grid = new BillFormGridPanel(model, this,
            this.focusListener);

        this.innerGrid = grid;
    }

    /**
     * pager has to be set before super returns for the same reason as innerGrid.
     */
    protected final void createPager()
    {
        PagerPanel pager = new PagerPanel();
        this.pager = pager;
    }

    public ScrollingBillFormGrid(BillFormTableModel2 model,
        IUnitFocusListener focusListener)
    {
        // innerGrid and pager must exist once super returns, because the lines below use both.
        // This class's own fields, in contrast, get their null initializers only after super
        // returns, which is why they are assigned here.
        super(model, focusListener);
        this.scrollPane = new BillFormGrid2Impl(this);

        this.scrollPane.add(this.innerGrid.toHostComponent());

        this.scrollPane.add(this.pager.getView());

        this.scrollPane.revalidate();
        this.scrollPane.repaint();

        // The grid is the main component and the pager the footer; the vertical bar becomes the
        // top component and the horizontal bar the bottom one, and updateScrollBars toggles these
        // two.
        this.scrollLayout = new FilterLayout();

        this.scrollLayout.setMainComponent(this.innerGrid.toHostComponent());
        this.scrollLayout.setFooterComponent(this.pager.getView());

        this.scrollPane.setLayout(this.scrollLayout);

        // The bar built with 0 serves as horizontalBar, and the one built with 1 below as
        // verticalBar.
        GridScrollBar scrollBar = new GridScrollBar(0);
        this.horizontalBar = scrollBar;

        this.horizontalBar.setCursor(CursorHolder.defaultCursor);

        this.scrollPane.add(scrollBar);
        this.scrollPane.revalidate();
        this.scrollPane.repaint();

        GridScrollBar scrollBar2 = new GridScrollBar(1);
        this.verticalBar = scrollBar2;
        this.verticalBar.setCursor(CursorHolder.defaultCursor);

        this.scrollPane.add(scrollBar2);
        this.scrollPane.revalidate();
        this.scrollPane.repaint();

        this.scrollLayout.setTopComponent(this.verticalBar);
        this.verticalBar.setUnitIncrement(1);

        this.scrollLayout.setBottomComponent(this.horizontalBar);
        this.horizontalBar.setUnitIncrement(1);

        // Sizes the bars once for the host's current size; later size changes reach the component
        // listeners added below.
        this.updateScrollBars();

        this.verticalBar.addAdjustmentListener(new VerticalScrollListener(this));
        this.horizontalBar.addAdjustmentListener(new HorizontalScrollListener(
            this));
        this.scrollPane.addComponentListener(new ResizeListener(this));

        // Key handling is set up only when visibleFlagA is set and App.canPaint() is true;
        // otherwise navigationPolicy stays null.
        if (visibleFlagA && App.canPaint())
        {
            // Six GridEnterKeyAction objects differ only in their mode number, 0 to 5. The first
            // two go to cell navigation and the other four to free cell transfer. Mode 0 is kept
            // as navigationPolicy for setEnableEnterTraversal.
            this.navigationPolicy = new GridEnterKeyAction(this, null, 0);
            GridEnterKeyAction enterAction2 = new GridEnterKeyAction(this,
                null, 1);
            GridEnterKeyAction leftAction = new GridEnterKeyAction(this, null,
                2);
            GridEnterKeyAction rightAction = new GridEnterKeyAction(this, null,
                3);
            GridEnterKeyAction upAction = new GridEnterKeyAction(this, null, 4);
            GridEnterKeyAction downAction = new GridEnterKeyAction(this, null,
                5);

            this.innerGrid.configCellNavigationPolicy(this.navigationPolicy,
                enterAction2);
            this.innerGrid.configCellFreeTransferPolicy(leftAction, rightAction,
                upAction, downAction);

            BillFormTableModel2 tableModel = this.innerGrid.getModel();

            // A model with a tree column (getTreeColumn not -1) gets no batch copy, paste and
            // delete actions; any other model gets all three. The default policy is removed in
            // both cases.
            if (tableModel.getTreeColumn() != -1)
            {
                this.innerGrid.removeBatchOptPolicy();
            }
            else
            {
                GridCopyAction copyAction = new GridCopyAction(this,
                    this.innerGrid);
                BillFormGridAction pasteAction = new BillFormGridAction(this,
                    this.innerGrid);
                DeleteAction2 deleteAction = new DeleteAction2(this,
                    this.innerGrid);

                this.innerGrid
                    .configBatchOptPolicy(copyAction, pasteAction, deleteAction);
            }
            this.innerGrid.deleteDefaultOptPolicy();
        }


        this.scrollPane.setFocusable(false);
        
        this.scrollPane.addComponentListener(new AutoResizeListener(this));
    }

    /**
     * Reports a new host size to billFormListener, with -1 as the first argument. It fires only
     * when the size differs from the last one recorded, the base component reports visible, and
     * both bars show. The size is recorded whenever a listener exists, even if nothing fired, so a
     * size first seen while a bar is hidden is not reported later unless it changes again.
     * viewportSize starts at 0 by 0, so the first call that meets the other conditions fires.
     */
    void notifyGridResize() throws Throwable
    {
        if (billFormListener != null)
        {
            Dimension size = this.scrollPane.getSize();

            if (!this.viewportSize.equals(size) && super.isVisible()
                && this.isHorzontalScrollVisible()
                && this.isVerticalScrollVisible())
            {
                this.billFormListener.fireGridResize(-1, size.width, size.height);
            }

            this.viewportSize.setSize(size);
        }
    }

    /**
     * Decides bar visibility in up to three passes through innerGrid.fillScrollInfo, which fills
     * minimumSize, preferredSize and maximumSize. A dimension needs a bar when its preferred value
     * exceeds its maximum. The horizontal bar stays hidden when horizontal scrolling is disabled
     * or the last column is to be resized.
     */
    private void updateScrollBars()
    {
        Dimension size = this.scrollPane.getSize();

        // The area given to the grid leaves out the 15-pixel title header and the pager footer
        // while they show.
        if (this.scrollLayout.isHeaderVisible())
        {
            size.height -= 15;
        }

        if (this.scrollLayout.isFooterVisible())
        {
            size.height -= FilterLayout.footerHeight;
        }

        Dimension verticalBarSize = this.verticalBar.getPreferredSize();
        Dimension horizontalBarSize = this.horizontalBar.getPreferredSize();

        boolean needResizeLastColumn = this.innerGrid.isNeedResizeLastColumn();

        // The old visibility is kept to decide at the end whether the host must be revalidated.
        boolean topVisible = this.scrollLayout.isTopVisible();
        boolean bottomVisible = this.scrollLayout.isBottomVisible();
        this.innerGrid.fillScrollInfo(size, this.minimumSize, this.preferredSize,
            this.maximumSize);

        boolean verticalBarVisible = false;
        boolean horizontalBarVisible = false;

        if (preferredSize.height > maximumSize.height)
        {
            verticalBarVisible = true;
        }

        if (this.innerGrid.isHorizontalScrollEnabled())
        {
            if (preferredSize.width > maximumSize.width)
            {
                horizontalBarVisible = true;
            }
        }
        else
        {
            horizontalBarVisible = false;
        }
        
        if(needResizeLastColumn)
        {
        	horizontalBarVisible = false;
        }

        // Second pass: the thickness of each bar found needed is taken off the area and the grid
        // measured again, because losing that space can make the other dimension overflow too.
        if (verticalBarVisible || horizontalBarVisible)
        {
            if (verticalBarVisible)
            {
                size.width -= verticalBarSize.width;
            }

            if (horizontalBarVisible)
            {
                size.height -= horizontalBarSize.height;
            }
            this.innerGrid.fillScrollInfo(size, this.minimumSize,
                this.preferredSize, this.maximumSize);

            boolean verticalBarNeeded = false;
            boolean horizontalBarNeeded = false;

            if (preferredSize.height > maximumSize.height)
            {
                verticalBarNeeded = true;
            }

            if (this.innerGrid.isHorizontalScrollEnabled())
            {
                if (preferredSize.width > maximumSize.width)
                {
                    horizontalBarNeeded = true;
                }
            }
            else
            {
                horizontalBarNeeded = false;
            }
            
            if(needResizeLastColumn)
            {
            	horizontalBarNeeded = false;
            }

            boolean bChangeLayout = false;

            // A third measurement happens only when the second pass needs a bar the first did not.
            // For example, content that fit the full width stops fitting once the vertical bar's
            // width is removed, so the horizontal bar's height comes off as well.
            if (verticalBarNeeded && !verticalBarVisible)
            {
                size.width -= verticalBarSize.width;
                bChangeLayout = true;
            }

            if (horizontalBarNeeded && !horizontalBarVisible)
            {
                size.height -= horizontalBarSize.height;
                bChangeLayout = true;
            }

            if (bChangeLayout)
            {
                this.innerGrid.fillScrollInfo(size, this.minimumSize,
                    this.preferredSize, this.maximumSize);
            }

            // Visibility comes from the last measurement; a vertical bar already found visible is
            // never turned off here.
            if (preferredSize.height > maximumSize.height)
            {
                verticalBarVisible = true;
            }

            if (this.innerGrid.isHorizontalScrollEnabled())
            {
                if (preferredSize.width > maximumSize.width)
                {
                    horizontalBarVisible = true;
                }
            }
            else
            {
                horizontalBarVisible = false;
            }
            
            if(needResizeLastColumn)
            {
            	horizontalBarVisible = false;
            }
        }
        this.scrollLayout.setTopVisible(verticalBarVisible);
        this.scrollLayout.setBottomVisible(horizontalBarVisible);

        boolean layoutChanged = false;

        if (topVisible != verticalBarVisible
            || bottomVisible != horizontalBarVisible)
        {
            layoutChanged = true;
        }

        // Each bar ranges from 0 to the preferred extent, with a thumb the size of the visible
        // extent: content 1000 high in a view 400 high gives a 0 to 1000 range and a 400 thumb.
        this.verticalBar.setMinimum(0);
        this.verticalBar.setMaximum(this.preferredSize.height);
        this.verticalBar.setVisibleAmount(this.maximumSize.height);

        this.horizontalBar.setMinimum(0);
        this.horizontalBar.setMaximum(this.preferredSize.width);
        this.horizontalBar.setVisibleAmount(this.maximumSize.width);

        int scrollLeft = this.innerGrid.getXScrollPos();
        int scrollTop = this.innerGrid.getYScrollPos();

        int oldScrollLeft = scrollLeft;
        int oldScrollTop = scrollTop;

        // Positions are clamped to 0 through preferred minus maximum, upper bound first, so
        // content smaller than the view ends at 0. With preferred height 1000, maximum 400 and
        // scrollTop 700 the result is 600; with 300 and 400 the bound is -100 and the result is 0.
        if (scrollLeft > (preferredSize.width - maximumSize.width))
        {
            scrollLeft = preferredSize.width - maximumSize.width;
        }

        if (scrollLeft < 0)
        {
            scrollLeft = 0;
        }

        if (scrollTop > (preferredSize.height - maximumSize.height))
        {
            scrollTop = preferredSize.height - maximumSize.height;
        }

        if (scrollTop < 0)
        {
            scrollTop = 0;
        }

        // Only a position that had to be clamped ends editing, redraws the grid and fires a
        // need-data event.
        if (scrollLeft != oldScrollLeft || scrollTop != oldScrollTop)
        {
            this.innerGrid.setXScrollPos(scrollLeft);
            this.innerGrid.setYScrollPos(scrollTop);
            this.innerGrid.endEditing();
            this.innerGrid.redraw();

            this.fireNeedDataEvent();
        }

        // The host is revalidated only when a bar appeared or disappeared, so the layout places
        // the bars anew.
        if (layoutChanged)
        {
            this.scrollPane.revalidate();
        }
    }

    /**
     * The title bar is created and added the first time it is shown and kept afterwards; hiding
     * only turns the header off.
     */
    public final void setShowTitle(boolean show)
    {
        if (show)
        {
            if (this.titleBar == null)
            {
                this.titleBar = new ToolbarGripPainter(this);
                this.scrollLayout.setHeaderComponent(this.titleBar);
                this.scrollPane.add(this.titleBar);
                this.scrollPane.revalidate();
                this.scrollPane.repaint();
            }
        }

        this.scrollLayout.setHeaderVisible(show);
    }

    public final void setEnableEnterTraversal(boolean enabled)
    {
        // navigationPolicy exists only when the constructor set up key handling.
        this.navigationPolicy.endEditOnEnter = enabled;
    }

    /**
     * Recomputes the bars, then fires a need-data event only when needDataEventEnabled is set.
     */
    public final void fireResize()
    {
        this.updateScrollBars();
        
        if(this.needDataEventEnabled)
        {
        	this.fireNeedDataEvent();
        }
    }

    /**
     * Moves both bars to the given positions, then fires a need-data event.
     */
    public final void fireScrollPosChanged(int xpos, int ypos)
    {
        this.horizontalBar.setValue(xpos);
        this.verticalBar.setValue(ypos);

        this.fireNeedDataEvent();
    }

    public final boolean isHorzontalScrollVisible()
    {
        return this.horizontalBar.isVisible();
    }

    public final boolean isVerticalScrollVisible()
    {
        return this.verticalBar.isVisible();
    }

    /**
     * The pager footer shows only with more than one page; 0 or 1 pages hide it.
     */
    public final void setPageInfo(int pageCount, int pageNow)
    {
        super.setPageInfo(pageCount, pageNow);

        if (pageCount > 1)
        {
            this.scrollLayout.setFooterVisible(true);
        }
        else
        {
            this.scrollLayout.setFooterVisible(false);
        }

        this.scrollPane.revalidate();
    }

    /**
     * Locking disables the focus component; unlocking enables it again.
     */
    public final void setGridLock(boolean locked)
    {
        JComponent detailGrid = this.toFocusComponent();
        detailGrid.setEnabled(!locked);
    }

    /**
     * Visibility goes to both the base component and the host panel, but isVisible below reads
     * only the host panel, while notifyGridResize reads the base one.
     */
    public final void setVisible(boolean beVisible)
    {
        super.setVisible(beVisible);

        this.scrollPane.setVisible(beVisible);
    }

    public final boolean isVisible()
    {
        return this.scrollPane.isVisible();
    }

    public final void revalidate()
    {
        this.scrollPane.revalidate();
    }

    public final JComponent toHostComponent()
    {
        return this.scrollPane;
    }

    /**
     * Both key-binding methods forward the same arguments to the host panel.
     */
    public final boolean processKeyBindingHost(KeyStroke ks, KeyEvent e,
        int condition, boolean pressed)
    {
        return this.scrollPane.processKeyBinding(ks, e, condition, pressed);
    }

    public final boolean gridProcessKeyBinding(KeyStroke ks, KeyEvent e,
        int condition, boolean pressed)
    {
        return this.scrollPane.processKeyBinding(ks, e, condition, pressed);
    }

    /**
     * Setters that also call super keep the base component in step with the host panel; the
     * matching getters answer from the host panel alone.
     */
    public final void setEnabled(boolean b)
    {
        this.scrollPane.setEnabled(b);
        super.setEnabled(b);
    }

    public final boolean isEnabled()
    {
        return this.scrollPane.isEnabled();
    }

    public final Font getFont()
    {
        return this.scrollPane.getFont();
    }

    public final void repaint()
    {
        this.scrollPane.repaint();
    }

    public final Point getMousePosition()
    {
        return this.scrollPane.getMousePosition();
    }

    public final Dimension getSize()
    {
        return this.scrollPane.getSize();
    }

    public final void requestFocus()
    {
        this.scrollPane.requestFocus();
    }

    public final void setAutoscrolls(boolean auto)
    {
        super.setAutoscrolls(auto);
        this.scrollPane.setAutoscrolls(auto);
    }

    public final boolean getAutoscrolls()
    {
        return this.scrollPane.getAutoscrolls();
    }

    public final void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        this.scrollPane.setBounds(x, y, width, height);
    }

    public final Rectangle getBounds()
    {
        return this.scrollPane.getBounds();
    }

    public final boolean isFocusOwner()
    {
        return this.scrollPane.isFocusOwner();
    }

    public final void updateUI()
    {
        this.scrollPane.updateUI();
    }

    public final void doLayout()
    {
        this.scrollPane.doLayout();
    }

    public final Graphics getGraphics()
    {
        return this.scrollPane.getGraphics();
    }

    public final void update(Graphics g)
    {
        this.scrollPane.update(g);
    }


    GridScrollBar horizontalBar = null;
    GridScrollBar verticalBar = null;
    
    BillFormGrid2Impl scrollPane = null;
    private FilterLayout scrollLayout = null;
    private GridEnterKeyAction navigationPolicy = null;
    private ToolbarGripPainter titleBar = null;
    /**
     * Last host size seen by notifyGridResize; starts at 0 by 0.
     */
    private Dimension viewportSize = new Dimension(0, 0);
}
