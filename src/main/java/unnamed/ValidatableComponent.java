package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.Dockable;
import com.vellelia.myerp.uicontroldesign.docking.DockingPort;
import com.vellelia.myerp.uicontroldesign.docking.EclipseTabbedPaneUI;
import com.vellelia.myerp.uicontroldesign.docking.SubComponentProvider;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Docking port of the designer layout. It holds one docked component: a tabbed pane, or a split
 * pane whose two sides are ports again. Child ports, split panes and tabbed panes come from the
 * shared component factory.
 */
public class ValidatableComponent extends JPanel implements DockingPort {
    private static SubComponentProvider componentFactory;

    private boolean editorArea = false;

    public ValidatableComponent() {
        super(new BorderLayout());
    }

    public static void setComponentFactory(SubComponentProvider factory) {
        componentFactory = factory;
    }

    /**
     * A new empty closable tabbed pane, used where an editor area has nothing docked yet.
     */
    public static EclipseTabbedPane createPlaceholder() {
        EclipseTabbedPane tabbedPane = componentFactory.createTabbedPane();
        tabbedPane.setClosable(true);
        return tabbedPane;
    }

    public final DockingPort newChild() {
        return componentFactory.createChildPort();
    }

    public final CollapsibleSplitPane createSplitPane(int orientation) {
        CollapsibleSplitPane split = componentFactory.createSplitPane();
        split.setOrientation(orientation);
        return split;
    }

    public final boolean isEditorArea() {
        return this.editorArea;
    }

    public final void setEditorArea(boolean editorArea) {
        this.editorArea = editorArea;
    }

    @Override
    public boolean isBigestEditorArea() {
        return this.editorArea;
    }

    /**
     * A port whose tabbed pane is minimized keeps its size when the split is resized.
     */
    public final boolean isFixed() {
        Component docked = this.getDockedComponent();
        return (docked instanceof EclipseTabbedPane)
                && ((EclipseTabbedPaneUI) ((EclipseTabbedPane) docked).getUI()).isClosePressed();
    }

    /**
     * Editor areas take up the space a split gains or loses.
     */
    public final boolean isResizable() {
        return this.editorArea;
    }

    @Override
    public Component getDockedComponent() {
        return (this.getComponentCount() == 0) ? null : this.getComponent(0);
    }

    /**
     * Replaces the docked component and returns the one it replaced; null leaves the port empty.
     */
    public Component setDockedComponent(Component c) {
        Component old = this.getDockedComponent();
        this.removeAll();
        if (c != null) {
            this.add(c, BorderLayout.CENTER);
        }
        this.revalidate();
        this.repaint();
        return old;
    }

    /**
     * CENTER adds the dockable as a tab (into the left-most port when a split is docked here).
     * NORTH, SOUTH, EAST and WEST split this port: the present content moves to one new child
     * port and the dockable to the other.
     */
    @Override
    public boolean dock(Dockable dockable, String region) {
        Component docked = this.getDockedComponent();
        if (docked == null || "CENTER".equals(region)) {
            if (docked instanceof CollapsibleSplitPane) {
                Component left = ((CollapsibleSplitPane) docked).getLeftComponent();
                if (left instanceof DockingPort) {
                    return ((DockingPort) left).dock(dockable, region);
                }
                return false;
            }
            EclipseTabbedPane tabs;
            if (docked instanceof EclipseTabbedPane) {
                tabs = (EclipseTabbedPane) docked;
            } else {
                tabs = createPlaceholder();
                tabs.setClosable(this.editorArea);
                if (docked != null) {
                    this.remove(docked);
                    tabs.addTab(docked.getName(), docked);
                }
                this.setDockedComponent(tabs);
            }
            Component comp = dockable.getDockable();
            tabs.addTab(dockable.getDockableDesc(), comp);
            int index = tabs.indexOfComponent(comp);
            if (dockable.getInitiator() != null && dockable.getInitiator() != comp) {
                tabs.setTabComponentAt(index, dockable.getInitiator());
            }
            tabs.setSelectedIndex(index);
            return true;
        }

        boolean horizontal = "EAST".equals(region) || "WEST".equals(region);
        boolean newFirst = "WEST".equals(region) || "NORTH".equals(region);
        ValidatableComponent oldPort = (ValidatableComponent) this.newChild();
        ValidatableComponent newPort = (ValidatableComponent) this.newChild();
        this.remove(docked);
        oldPort.setDockedComponent(docked);
        oldPort.setEditorArea(this.editorArea);
        newPort.dock(dockable, "CENTER");

        CollapsibleSplitPane split = this.createSplitPane(horizontal ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
        split.setLeftComponent(newFirst ? newPort : oldPort);
        split.setRightComponent(newFirst ? oldPort : newPort);
        this.setDockedComponent(split);
        this.validate();
        double location = componentFactory.getInitialDividerLocation();
        split.setDividerLocation(newFirst ? location : 1.0d - location);
        return true;
    }

    /**
     * Removes comp's tab from the tabbed pane docked here. With remove set, a port left without
     * tabs that is not an editor area is dropped, and the other side of its split takes the
     * split's place.
     */
    @Override
    public boolean undock(Component comp, boolean remove) {
        Component docked = this.getDockedComponent();
        if (docked == comp) {
            this.setDockedComponent(null);
        } else if (docked instanceof EclipseTabbedPane) {
            EclipseTabbedPane tabs = (EclipseTabbedPane) docked;
            int index = tabs.indexOfComponent(comp);
            if (index < 0) {
                return false;
            }
            tabs.removeTabAt(index);
            if (tabs.getTabCount() > 0 || !remove || this.editorArea) {
                this.revalidate();
                this.repaint();
                return true;
            }
        } else {
            return false;
        }

        if (remove && this.getParent() instanceof CollapsibleSplitPane) {
            CollapsibleSplitPane split = (CollapsibleSplitPane) this.getParent();
            Component other = (split.getLeftComponent() == this) ? split.getRightComponent() : split.getLeftComponent();
            if (split.getParent() instanceof ValidatableComponent && other instanceof ValidatableComponent) {
                ValidatableComponent outer = (ValidatableComponent) split.getParent();
                Component rest = ((ValidatableComponent) other).getDockedComponent();
                ((ValidatableComponent) other).remove(rest);
                outer.setDockedComponent(rest);
            }
        }
        return true;
    }
}
