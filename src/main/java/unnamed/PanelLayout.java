/*
 * Places a ConsolePanel's toolbar as a 34-pixel strip across the top and gives its scroll pane the
 * rest of the parent's area; size hints are fixed and added or removed components are ignored.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * 标题：窗口布局类
 * 说明：窗口布局类
 */

final class PanelLayout implements LayoutManager {
 
	private ConsolePanel owner;
	
    PanelLayout(ConsolePanel owner) {
    	this.owner = owner;
    }

    public final void addLayoutComponent(String name, Component comp) {
    }

    
    public final void removeLayoutComponent(Component comp) {
    }

    
    public final Dimension preferredLayoutSize(Container parent) {
        return new Dimension(100, 100);
    }

    
    public final Dimension minimumLayoutSize(Container parent) {
        return new Dimension(10, 10);
    }

    public final void layoutContainer(Container parent) {
    	Dimension d = parent.getSize();
        
        this.owner.toolBar.setBounds(0, 0, d.width, 34);
        // For a 300-pixel-high parent the scroll pane starts at y 34 with height 266.
        this.owner.scrollPane.setBounds(0, 34, d.width, d.height - 34);
    }



}
