/*
 * Layout manager that stacks four of the owner's components top to bottom at the full container
 * width. The main panel and navigator get their preferred heights, the work panel takes the
 * leftover height, and the tool bar sits at the bottom. Added or removed components are not
 * tracked; the owner's fields decide what is placed.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

final class StackLayout implements LayoutManager {
    private MainApplet owner;

    StackLayout(MainApplet owner) {
        this.owner = owner;
    }

    @Override
    public final void addLayoutComponent(String name, Component component) {
    }

    @Override
    public final void removeLayoutComponent(Component component) {
    }

    @Override
    public final Dimension preferredLayoutSize(Container container) {
        // Preferred and minimum sizes are a fixed 10 by 10, whatever the children need.
        return new Dimension(10, 10);
    }

    @Override
    public final Dimension minimumLayoutSize(Container container) {
        return new Dimension(10, 10);
    }

    @Override
    public final void layoutContainer(Container container) {
        Dimension size = container.getSize();
        int width = size.width;
        int mainHeight = this.owner.mainPanel.getPreferredSize().height;
        this.owner.mainPanel.setBounds(0, 0, width, mainHeight);
        // The navigator's layout width is set before its preferred size is read, so that height is
        // computed with the current width in place.
        this.owner.navigator.layoutWidth = width;
        int navigatorHeight = this.owner.navigator.getPreferredSize().height;
        this.owner.navigator.setBounds(0, mainHeight, width, navigatorHeight);
        int top = mainHeight + navigatorHeight;
        int toolBarHeight = this.owner.toolBar.getPreferredSize().height;
        // Example: a container 600 high with main panel 40, navigator 30 and tool bar 25 puts the
        // work panel at y = 70 with height 600 - 70 - 25 = 505.
        this.owner.workPanel.setBounds(0, top, width, size.height - top - toolBarHeight);
        this.owner.toolBar.setBounds(0, size.height - toolBarHeight, width, toolBarHeight);
    }
}
