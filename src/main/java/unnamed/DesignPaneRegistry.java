/*
 * Keeps a case-insensitive cache of the designer's dockable child panes and builds each one on its
 * first request. Known keys map to panes taken from their panel singletons, and any other key is
 * opened as a bill form and wrapped in a viewer tab. A static table, filled once when the class
 * loads, gives each dockable name a display title and a docking region, and it is queried apart
 * from the cache. Reverse lookups find a cached pane's key, or the pane that owns a given
 * component, by identity. Creating the two menu-tree panes also records their managers, which stay
 * null until those panes are first requested.
 */
package unnamed;

import com.vellelia.myerp.billui.BillStock;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.KeyIngoreCase;
import com.vellelia.myerp.common.intf.IPlugin;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.IDesignChildPane;
import com.vellelia.myerp.uicontroldesign.debug.ExpDebugger;
import com.vellelia.myerp.uicontroldesign.docking.DockingPort;
import com.vellelia.myerp.uicontroldesign.intf.IAllMenuMgr;
import com.vellelia.myerp.uicontroldesign.intf.IResourceTreeMgr;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class DesignPaneRegistry {
    /**
     * Built before the static block runs, so every registration entry refers to this same
     * instance.
     */
    public static DesignPaneRegistry INSTANCE = new DesignPaneRegistry();
    /**
     * Keys are matched without regard to case, so "ConsoleViewer" and "consoleviewer" share one
     * entry; only non-null panes are stored here.
     */
    private HashMapKeyIgnoreCase panes = new HashMapKeyIgnoreCase();
    /**
     * Set only as a side effect of building the resource-browser pane in getOrCreatePane, and null
     * before that.
     */
    private IResourceTreeMgr resourceTreeMgr = null;
    private IAllMenuMgr allMenuMgr = null;
    /**
     * Holds the name, title and region entries in insertion order. It must be declared before the
     * static block so the list exists when the block adds to it.
     */
    private static ArrayList registrations = new ArrayList();

    /**
     * Only reads the cache: returns null for a key that getOrCreatePane has not stored yet, and
     * builds nothing.
     */
    public final AbstractDesignChildPane getPane(String key) {
        return (AbstractDesignChildPane)this.panes.get(key);
    }

    /**
     * Returns the cached pane, or builds one by matching the key case-insensitively against the
     * known pane keys. A null result from a builder is not cached, so the next call tries again.
     * Any exception from a builder is rethrown unchanged through sneakyThrow.
     */
    public final AbstractDesignChildPane getOrCreatePane(String key) {
        try {
            AbstractDesignChildPane pane = null;
            if (!this.panes.containsKey(key)) {
                if (key.equalsIgnoreCase("YIGODesigner_BillProperty")) {
                    pane = BillPropertyPane.getInstance().getTabItem();
                } else if (key.equalsIgnoreCase("YIGODesigner_ControlProperty")) {
                    pane = ControlPropPane.getInstance().getPane();
                } else if (key.equalsIgnoreCase("YIGODesigner_GridProperty")) {
                    pane = GridPropertyPane.notifyListeners().getChildPane();
                } else if (key.equalsIgnoreCase("YIGODesigner_RangksProperty")) {
                    pane = GridPropertyPane2.getInstance().getRanksProp();
                } else if (key.equalsIgnoreCase("YIGODesigner_CellProperty")) {
                    pane = CellPropertyPane2.obtainInstance().getCellPropTab();
                } else if (key.equalsIgnoreCase("ExpressionDebugger")) {
                    pane = ExpDebugger.getInstance().getDebugAction();
                } else if (key.equalsIgnoreCase("DebugThreadViewer")) {
                    pane = DebugTreePanel.getInstance().getDebugAction();
                } else if (key.equalsIgnoreCase("BreakPointViewer")) {
                    pane = BreakPointPanel.getInstance().getBreakPointView();
                } else if (key.equalsIgnoreCase("ExpDisplayViewer")) {
                    pane = DebugConsolePanel.obtainInstance().getRunAction();
                } else if (key.equalsIgnoreCase("VariableViewer")) {
                    pane = VariablePanel.getInstance().getVariableNode();
                } else if (key.equalsIgnoreCase("DataMapProperty")) {
                    pane = PropertyPanelManager2.getInstance().getChildPane();
                } else if (key.equalsIgnoreCase("WorkFlowModelProperty")) {
                    pane = PropertyPanelManager.getInstance().getPropertyModel();
                } else if (key.equalsIgnoreCase("DataRelationModelProperty")) {
                    pane = PropertyPanelManager3.getInstance().getChildPane();
                } else if (key.equalsIgnoreCase("ConsoleViewer")) {
                    pane = ConsolePanel.getInstance().getConsoleView();
                } else if (key.equalsIgnoreCase("YIGODesigner_DesignAllMenu")) {
                    ResourceTreePanel resourcePanel = ResourceTreePanel.getInstance();
                    // The tree holder lives on the panel singleton, so after clearPanes the same
                    // holder object is cached again rather than rebuilt.
                    if (resourcePanel.treeHolder == null) {
                        resourcePanel.treeHolder = new ResourceBrowserMenu(resourcePanel);
                    }

                    AbstractDesignChildPane treePane;
                    pane = treePane = resourcePanel.treeHolder;
                    // The pane's component also serves as the resource tree manager; the cast
                    // fails if that component does not implement IResourceTreeMgr.
                    this.resourceTreeMgr = (IResourceTreeMgr)treePane.getComponent();
                } else if (key.equalsIgnoreCase("YIGODesigner_RunAllMenu")) {
                    MenuSearchPanel menuPanel = MenuSearchPanel.getInstance();
                    if (menuPanel.currentMenu == null) {
                        menuPanel.currentMenu = new MenuTreeTab(menuPanel);
                    }

                    AbstractDesignChildPane menuPane;
                    pane = menuPane = menuPanel.currentMenu;
                    // Follows the same pattern as the resource browser and records the component
                    // as the manager that getAllMenuMgr returns.
                    this.allMenuMgr = (IAllMenuMgr)menuPane.getComponent();
                } else if (key.equalsIgnoreCase("BPMModelProperty")) {
                    pane = FormulaSource.getInstance().getChildPane();
                } else {
                    // any other key is opened as a bill form
                    IPlugin plugin = (new BillStock(App.getEnv(null), null)).onCommand(key, null);
                    BillViewerTab viewerTab = new BillViewerTab((BillViewer)plugin.getPanel().getBillViewer());
                    viewerTab.viewer.setInstanceViewerMgr(AbstractFormHost.getInstance());
                    pane = viewerTab;
                }

                if (pane != null) {
                    this.panes.put(key, pane);
                }
            }

            // Reads back from the map instead of returning pane, so an existing entry wins and a
            // builder that gave null yields null.
            return (AbstractDesignChildPane)this.panes.get(key);
        } catch (Throwable thrown) {
            // Written as a throw so the compiler accepts the method's exit; sneakyThrow itself
            // never returns.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Scans the registration table linearly and case-insensitively, returns the first match, and
     * returns null when none matches.
     */
    private static PaneEntry findRegistration(String name) {
        Iterator iterator = registrations.iterator();

        while(iterator.hasNext()) {
            PaneEntry entry = (PaneEntry)iterator.next();
            if (entry.name.equalsIgnoreCase(name)) {
                return entry;
            }
        }

        return null;
    }

    public static boolean isRegistered(String name) {
        if (findRegistration(name) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs a registered name, because findRegistration returns null otherwise and the field
     * access then fails.
     */
    public static String getTitle(String name) {
        return findRegistration(name).title;
    }

    /**
     * The region the pane docks to, e.g. "WEST"; throws for an unregistered name.
     */
    public static String getRegion(String name) {
        return findRegistration(name).region;
    }

    /**
     * Gives null when the entry has no docking reference or when its referent has been collected.
     * As with getTitle, the name must be registered.
     */
    public static DockingPort getDockingPort(String name) {
        PaneEntry entry;
        WeakReference dockingRef;
        return (dockingRef = (entry = findRegistration(name)).dockingRef) != null ? (DockingPort)dockingRef.get() : null;
    }

    /**
     * Compares values by identity, so an equal but distinct pane is not found. Returns the key in
     * the casing stored in the map, or null.
     */
    public final String getPaneKey(IDesignChildPane pane) {
        Iterator iterator = this.panes.entrySet().iterator();

        Map.Entry entry;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
        } while((entry = (Map.Entry)iterator.next()).getValue() != pane);

        return ((KeyIngoreCase)entry.getKey()).getKey();
    }

    public final IResourceTreeMgr getResourceTreeMgr() {
        return this.resourceTreeMgr;
    }

    public final IAllMenuMgr getAllMenuMgr() {
        return this.allMenuMgr;
    }

    /**
     * Returns the first cached pane whose component is the given object by identity, or null.
     */
    public final AbstractDesignChildPane findPaneByComponent(Component component) {
        Iterator iterator = this.panes.values().iterator();

        AbstractDesignChildPane pane;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
        } while((pane = (AbstractDesignChildPane)iterator.next()).getComponent() != component);

        return pane;
    }

    /**
     * Drops only the cache: the recorded resource-tree and menu managers keep their last values,
     * and panes held by singletons come back as the same objects on the next request.
     */
    public final void clearPanes() {
        this.panes = new HashMapKeyIgnoreCase();
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T)thrown;
    }

    static {
        // Each key registered here also has a builder branch in getOrCreatePane, and
        // findRegistration scans the entries in this order.
        registrations.add(new PaneEntry(INSTANCE, "YIGODesigner_RunAllMenu", "菜单树", "WEST"));
        registrations.add(new PaneEntry(INSTANCE, "YIGODesigner_DesignAllMenu", "资源浏览器", "WEST"));
        registrations.add(new PaneEntry(INSTANCE, "YIGODesigner_BillProperty", "表单属性", "EAST"));
        registrations.add(new PaneEntry(INSTANCE, "YIGODesigner_ControlProperty", "控件属性", "EAST"));
        registrations.add(new PaneEntry(INSTANCE, "YIGODesigner_CellProperty", "单元格属性", "EAST"));
        registrations.add(new PaneEntry(INSTANCE, "YIGODesigner_GridProperty", "表格属性", "EAST"));
        registrations.add(new PaneEntry(INSTANCE, "YIGODesigner_RangksProperty", "行列属性", "EAST"));
        registrations.add(new PaneEntry(INSTANCE, "DebugThreadViewer", "调试", "WEST"));
        registrations.add(new PaneEntry(INSTANCE, "ExpressionDebugger", "调试表达式", "EAST"));
        registrations.add(new PaneEntry(INSTANCE, "BreakPointViewer", "断点", "EAST"));
        registrations.add(new PaneEntry(INSTANCE, "ExpDisplayViewer", "执行表达式", "EAST"));
        registrations.add(new PaneEntry(INSTANCE, "VariableViewer", "变量", "EAST"));
        registrations.add(new PaneEntry(INSTANCE, "ConsoleViewer", "控制台信息", "SOUTH"));
        registrations.add(new PaneEntry(INSTANCE, "WorkFlowModelProperty", "模型属性", "EAST"));
        registrations.add(new PaneEntry(INSTANCE, "DataMapProperty", "映射属性", "EAST"));
        registrations.add(new PaneEntry(INSTANCE, "BPMModelProperty", "蓝图属性", "EAST"));
        registrations.add(new PaneEntry(INSTANCE, "DataRelationModelProperty", "数据关系属性", "EAST"));
    }
}
