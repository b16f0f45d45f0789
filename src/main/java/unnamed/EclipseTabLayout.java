/*
 * Tab layout for the owner tabbed-pane UI that lays out tabs in one row along the top and shrinks
 * them to fit the available width. calculateTabRects measures every tab, trims the widest tabs
 * step by step until the total fits, and places the rectangles edge to edge. It then applies run
 * indent, padding and selected-tab padding through the owner's accessors, and mirrors positions
 * for right-to-left panes. layoutContainer triggers tab layout and then sizes the selected
 * component and the tab container. All geometry is read from and written back to the owner UI's
 * shared state.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.EclipseTabbedPaneUI;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

public final class EclipseTabLayout extends BasicTabbedPaneUI.TabbedPaneLayout
{
	private EclipseTabbedPaneUI tabbedPane;
	
	private EclipseTabLayout(EclipseTabbedPaneUI owner)
	{
		// The layout is an inner class of BasicTabbedPaneUI, so it must be bound to the owner UI
		// instance.
		owner.super();
		this.tabbedPane = owner;
	}
	
	public EclipseTabLayout(EclipseTabbedPaneUI owner, byte marker)
	{
		this(owner);
	}
	
	@Override
	protected final void calculateTabRects(int tabPlacement, int tabCount)
	{
		FontMetrics metrics = EclipseTabbedPaneUI.getFontMetricsOf(this.tabbedPane);
		Dimension size = EclipseTabbedPaneUI.getTabPane(this.tabbedPane).getSize();
		Insets insets = EclipseTabbedPaneUI.getTabPaneAlias(this.tabbedPane).getInsets();
		Insets tabAreaInsets = EclipseTabbedPaneUI.getTabAreaInsetsOf(this.tabbedPane, tabPlacement);
		int fontHeight = metrics.getHeight();
		int selectedIndex = EclipseTabbedPaneUI.getTabPaneCopy(this.tabbedPane).getSelectedIndex();

		// Placements use the SwingConstants values TOP=1, LEFT=2, BOTTOM=3 and RIGHT=4.
		boolean verticalTabRuns = tabPlacement == 2 || tabPlacement == 4;
		boolean leftToRight = EclipseTabbedPaneUI.getTabPaneRef(this.tabbedPane).getComponentOrientation().isLeftToRight();

		// LEFT, RIGHT and BOTTOM are rejected with an exception, so only TOP placement reaches the
		// code below.
		if (tabPlacement == 2 || tabPlacement == 4 || tabPlacement == 3)
		{
			throw new RuntimeException("这里只支持tabPlacement为Top.");
		}
		EclipseTabbedPaneUI.setMaxTabHeight(this.tabbedPane, EclipseTabbedPaneUI.calculateMaxTabHeightOf(this.tabbedPane, tabPlacement));
		int start = insets.left + tabAreaInsets.left;
		int y = insets.top + tabAreaInsets.top;
		
		int max = size.width - (insets.right + tabAreaInsets.right);
		int tabRunOverlay = EclipseTabbedPaneUI.getTabRunOverlayOf(this.tabbedPane, tabPlacement);
		
		// Run count and selected run are reset before the empty check, so a pane with no tabs is
		// left with no runs and no selected run.
		EclipseTabbedPaneUI.resetRunCount(this.tabbedPane, 0);
		EclipseTabbedPaneUI.clearSelectedRun(this.tabbedPane, -1);
		if (tabCount == 0)
		{
			return;
		}
		// Despite its name, this accumulates the total preferred width of all tabs.
		int tabRuns = 0;
		int[] tabWidths = new int[tabCount];
		for (int i = 0; i < tabCount; i++)
		{
			tabWidths[i] = EclipseTabbedPaneUI.calculateTabWidthOf(this.tabbedPane, tabPlacement, i, metrics);
			tabRuns += tabWidths[i];
		}
		
		//若总宽度大于最大宽度
		if (tabRuns > max)
		{
			// A negative max, which happens when the insets exceed the pane width, counts as zero
			// available width, so the whole total is excess.
			int res = tabRuns - Math.max(max, 0);
			// Each pass cuts the widest tabs down toward the next widest width. For example,
			// widths 100, 80 and 60 with max 200 give an excess of 40. The first pass cuts 100 to
			// 80, leaving 20. The second pass finds two tabs at 80 and removes 10 from each,
			// giving 70, 70 and 60.
			while (res > 0)
			{
				int widest = 0;
				int nextWidest = 0;
				int cnt = 0;
				for (int j = 0; j < tabCount; j++)
				{
					if (tabWidths[j] < widest)
					{
						nextWidest = Math.max(tabWidths[j], nextWidest);
					}
					else if (tabWidths[j] == widest)
					{
						cnt++;
					}
					else
					{
						nextWidest = widest;
						widest = tabWidths[j];
						cnt = 1;
					}
				}
				// If lowering all the widest tabs to the next width would remove at least the
				// remaining excess, the excess is split evenly among them and the loop ends.
				if ((widest - nextWidest) * cnt >= res)
				{
					for (int k = 0; k < tabCount; k++)
					{
						if (tabWidths[k] == widest)
						{
							tabWidths[k] -= res / cnt;
						}
					}
					res = 0;
				}
				else
				{
					for (int k = 0; k < tabCount; k++)
					{
						if (tabWidths[k] == widest)
						{
							tabWidths[k] -= (widest - nextWidest);
						}
					}
					res -= (widest - nextWidest) * cnt;
				}
			}
		}
		// Tabs are placed consecutively: each x is the previous tab's x plus its width, and all
		// tabs share the same top y and the maximum tab height.
		for (int i = 0; i < tabCount; i++)
		{
			Rectangle rectangle = EclipseTabbedPaneUI.getTabRects(this.tabbedPane)[i];
			if (i > 0)
			{
				rectangle.x = EclipseTabbedPaneUI.getTabRectsAlt(this.tabbedPane)[i - 1].x + EclipseTabbedPaneUI.getTabRectsCopy(this.tabbedPane)[i - 1].width;
			}
			else
			{
				rectangle.x = start;
			}
			rectangle.width = tabWidths[i];
			rectangle.y = y;
			rectangle.height = EclipseTabbedPaneUI.getMaxTabHeight(this.tabbedPane);
		}
		EclipseTabbedPaneUI.setSingleRun(this.tabbedPane, 1);
		if (EclipseTabbedPaneUI.getRunCount(this.tabbedPane) > 1)
		{
			normalizeTabRuns(tabPlacement, tabCount, verticalTabRuns ? y : start, max);
			EclipseTabbedPaneUI.setSelectedRun(this.tabbedPane,
	        		EclipseTabbedPaneUI.getRunForTabOf(this.tabbedPane, tabCount, selectedIndex));
	          
			if (EclipseTabbedPaneUI.shouldRotateTabRunsOf(this.tabbedPane, tabPlacement))
	        {
			    rotateTabRuns(tabPlacement, EclipseTabbedPaneUI.getSelectedRun(this.tabbedPane));
	        }
		}
		
		// Runs are processed from last to first. Each run ends just before the start of the
		// following run, and the last run wraps to run 0's start.
		for (int i = EclipseTabbedPaneUI.getRunCountAlt(this.tabbedPane) - 1; i >= 0; i--)
		{
			int runStart = EclipseTabbedPaneUI.getTabRuns(this.tabbedPane)[i];
			int next = EclipseTabbedPaneUI.getTabRunsAlt(this.tabbedPane)[i == EclipseTabbedPaneUI.getRunCountCopy(this.tabbedPane) - 1 ? 0 : i + 1];
			// A following start of 0 means this is the final run, so it extends to the last tab.
			int last = next != 0 ? next - 1 : tabCount - 1;
			if (!verticalTabRuns)
			{
				for (int tabIndex = runStart; tabIndex <= last; tabIndex++)
				{
					Rectangle rectangle = EclipseTabbedPaneUI.getTabRectsOther(this.tabbedPane)[tabIndex];
					// For TOP placement, each run gets the current y and its indent, and y then
					// moves down by the tab height minus the overlay.
					rectangle.y = y;
					rectangle.x += EclipseTabbedPaneUI.getTabRunIndentOf(this.tabbedPane, tabPlacement, i);
				}
				if (EclipseTabbedPaneUI.shouldPadTabRunOf(this.tabbedPane, tabPlacement, i))
				{
					padTabRun(tabPlacement, runStart, last, max);
				}
				if (tabPlacement == 3)
				{
					y -= (EclipseTabbedPaneUI.getMaxTabHeightAlt(this.tabbedPane)-tabRunOverlay);
				}
				else
				{
					y += (EclipseTabbedPaneUI.getMaxTabHeightCopy(this.tabbedPane)-tabRunOverlay);
				}
			}
			else
			{
				for (int tabIndex = runStart; tabIndex <= last; tabIndex++)
				{
					Rectangle rectangle = EclipseTabbedPaneUI.getTabRectsThird(this.tabbedPane)[tabIndex];
					rectangle.x = start;
					rectangle.y += EclipseTabbedPaneUI.getTabRunIndentAlt(this.tabbedPane, tabPlacement, i);
				}
				if (EclipseTabbedPaneUI.shouldPadTabRunAlt(this.tabbedPane, tabPlacement, i))
				{
					padTabRun(tabPlacement, runStart, last, max);
				}
				if (tabPlacement == 4)
				{
					start -= (EclipseTabbedPaneUI.getMaxTabWidth(this.tabbedPane)-tabRunOverlay);
				}
				else
				{
					start += (EclipseTabbedPaneUI.getMaxTabWidthAlt(this.tabbedPane)-tabRunOverlay);
				}
			}
		}
		
		// Padding for the selected tab is applied only after all runs are positioned, so it works
		// on final coordinates.
		padSelectedTab(tabPlacement, selectedIndex);
		if (!leftToRight && !verticalTabRuns)
		{
			int rightMargin = size.width - (insets.right + tabAreaInsets.right);
			for (int k = 0; k < tabCount; k++)
			{
	            // Mirrors each tab inside the right margin. For example, with a margin of 500, a
	            // tab at x 10 with width 80 moves to x 410.
	            EclipseTabbedPaneUI.getTabRectsFourth(this.tabbedPane)[k].x = rightMargin - EclipseTabbedPaneUI.getTabRectsFifth(this.tabbedPane)[k].x - EclipseTabbedPaneUI.getTabRectsSixth(this.tabbedPane)[k].width;
			}
		}
		return;
	}
	
	@Override
	public final void layoutContainer(Container parent)
	{
		// The selected index is read before layout so the same tab is used both for tab layout and
		// for component sizing.
		int selectedIndex = EclipseTabbedPaneUI.getHostTabPane(this.tabbedPane).getSelectedIndex();
		this.tabbedPane.layoutTabs(selectedIndex);
		// An index of -1 means no tab is selected, and then no component is resized.
		if (selectedIndex >= 0)
		{
			EclipseTabbedPaneUI.getOwnerTabPane(this.tabbedPane).getComponentAt(selectedIndex).setBounds(this.tabbedPane.getContentBounds());
		}
		if (this.tabbedPane.getTabContainer() != null)
		{
			// The tab container, when present, covers the whole tabbed pane.
			this.tabbedPane.getTabContainer().setBounds(new Rectangle(EclipseTabbedPaneUI.getParentTabPane(this.tabbedPane).getSize()));
		}
	}
}
