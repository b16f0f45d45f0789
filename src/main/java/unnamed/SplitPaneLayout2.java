package unnamed;

import com.vellelia.myerp.billform.split.JBillSplitPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * The layout manager for the split pane divider; places its shrink and
 * expand buttons.
 */
public final class SplitPaneLayout2 implements LayoutManager
{
	private SplitDivider host;
	/**
	 * Constructs a layout for the given divider.
	 */
	protected SplitPaneLayout2(SplitDivider divider)
	{
		host = divider;
	}
	/**
	 * Lays out the buttons of the divider, if the container is the divider.
	 *
	 * @param c  the component to be laid out
	 */
	public void layoutContainer(Container c)
	{
		// Only the owning divider is laid out, and only once both buttons exist.
		if (host.shrinkButton == null || host.expandButton == null ||
		c != host)
		{
			return;
		}
		if (host.splitPane.oneTouchExpandable)
		{
			Insets insets = host.getInsets();

			if (host.orientation != 0)
			{
				int extraY = 0;
				if (insets != null)
				{
					extraY = insets.top;
				}
				int blockSize = host.getWidth();
				if (insets != null)
				{
					blockSize = Math.max(blockSize - (insets.left +
					insets.right), 0);
				}
				// The button edge is the divider width minus horizontal insets, clamped to
				// 0..buttonSize. For example, width 10, insets 1+1 and buttonSize 6 give 6,
				// centred at x=(10-6)/2=2.
				blockSize = Math.min(blockSize, host.buttonSize);
				int blockXLocation = (c.getSize().width - blockSize)/2;
				// Without oneTouch, the buttons sit at the leading inset instead of being centred,
				// and the top offset is dropped.
				if (!host.oneTouch)
				{
					blockXLocation = insets!=null ? insets.left : 0;
					extraY = 0;
				}
				// Center the sliders
				host.shrinkButton.setBounds(blockXLocation,
				extraY + host.dividerSize, blockSize, blockSize << 1);
				// Each button is twice as long as it is wide. The expand button starts
				// 2*buttonSize past the shrink button.
				host.expandButton.setBounds(blockXLocation,
				extraY + host.dividerSize + (host.buttonSize << 1),
				blockSize, blockSize << 1);
			}
			else
			{
				int extraX = insets!=null ? insets.left:0;
				int blockSize = host.getHeight();
				if (insets != null)
				{
					blockSize = Math.max(blockSize - (insets.top +
					insets.bottom), 0);
				}
				blockSize = Math.min(blockSize, host.buttonSize);
				int blockYLocation = (c.getSize().height - blockSize)/2;
				if (!host.oneTouch)
				{
					blockYLocation = insets!=null ? insets.top : 0;
					extraX = 0;
				}
				// Center the sliders
				host.shrinkButton.setBounds(extraX + host.dividerSize,
				blockYLocation, blockSize << 1, blockSize);
				host.expandButton.setBounds(extraX + host.dividerSize +
				(host.buttonSize << 1), blockYLocation,
				blockSize << 1, blockSize);
			}
		}
		else
		{
			// When one-touch expansion is off, the buttons are moved off-screen at 1x1 rather than
			// removed.
			host.shrinkButton.setBounds(-5, -5, 1, 1);
			host.expandButton.setBounds(-5, -5, 1, 1);
		}
	}
	/**
	 * Does nothing.
	 *
	 * @param c  the component to be removed
	 * @see java.awt.LayoutManager#removeLayoutComponent
	 */
	public void removeLayoutComponent(Component c) {
	}
	/**
	 * Adds the specified component to the layout. Not used by this class.
	 * @param name the name of the component
	 * @param c the the component to be added
	 */
	public void addLayoutComponent(String name, Component c) {
	}
	/**
	 * Returns the minimum size of the divider given the buttons it contains.
	 *
	 * @param c the component of interest
	 * @return the minimum size
	 */
	public Dimension minimumLayoutSize(Container c)
	{
		// A foreign container, or a divider without a split pane, needs no space.
		if (c != host || host.splitPane == null)
		{
			return new Dimension(0,0);
		}
		Dimension buttonMinSize = null;
		if (host.splitPane.oneTouchExpandable &&
		host.shrinkButton != null)
		{
			buttonMinSize = host.shrinkButton.getMinimumSize();
		}
		Insets insets = host.getInsets();
		int width = 0, height = 0;
		// With orientation 0, the divider is 1 pixel wide and as tall as the shrink button plus
		// vertical insets; otherwise the reverse. Without one-touch buttons, that size is 0.
		if (host.orientation == 0)
		{
			if (buttonMinSize != null)
			{
				int minHeight = buttonMinSize.height;
				if (insets != null)
				{
					minHeight += insets.top + insets.bottom;
				}
				height = Math.max(width, minHeight);
			}
			width = 1;
		}
		else
		{
			if (buttonMinSize != null)
			{
				int minWidth = buttonMinSize.width;
				if (insets != null)
				{
					minWidth += insets.left + insets.right;
				}
				width = Math.max(width, minWidth);
			}
			height = 1;
		}
		return new Dimension(width, height);
	}
	/**
	 * Returns the preferred size of the divider, which is its minimum size.
	 *
	 * @param c the component of interest
	 * @return the preferred size
	 * @see #minimumLayoutSize
	 */
	public Dimension preferredLayoutSize(Container c) {
	return minimumLayoutSize(c);
	}
}
