/*
 * Keeps the application's docking layout as one shared PerspectiveManager. It rebuilds a tree of
 * CollapsibleSplitPane and EclipseTabbedPane components from perspective XML, writes the same tree
 * back to XML, and opens, docks, selects, maximizes and restores design panes inside it.
 * loadPerspective goes down the XML through restoreNode and restoreSplit. Each split holds two
 * ValidatableComponent children, and each child's docked component is either another split or a
 * tabbed pane; toXml walks the live tree in the same shape. The open methods look a pane up in a
 * registry and use findTabbedPane to check whether it already sits under this manager. They then
 * either select the pane or dock it through runOnEventThread. Tab style values and the scroll and
 * close pressed flags of EclipseTabbedPaneUI are shared state that marks the active and the
 * maximized tabbed panes.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.IDesignChildPane;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;
import com.vellelia.myerp.uicontroldesign.docking.DockingPort;
import com.vellelia.myerp.uicontroldesign.docking.EclipseTabbedPaneUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PerspectiveManager extends ValidatableComponent {

    /**
     * The constructor is private, so every caller shares this one manager and the focus listener
     * it registers.
     */
    public static PerspectiveManager instance = new PerspectiveManager();

    /**
     * Border the manager gives a docked component that has none. remove, removeAll and
     * setDockedComponent compare borders by reference to this object, so only borders set here are
     * cleared. Its colour is read from the background once, at construction.
     */
    private Border paneBorder = new MatteBorder(0, 4, 4, 4, this.getBackground());
    static {
        // Static initializers run in source order, so the instance above has already been
        // constructed when this factory is installed on ValidatableComponent.
        ValidatableComponent.setComponentFactory(new DockingComponentFactory());
    }

    private PerspectiveManager() {
        super();

        // The global focus manager reports focus property changes for the whole application to
        // this listener, and the listener is never removed.
        KeyboardFocusManager m = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        m.addVetoableChangeListener(new FocusVetoListener(this));
    }

    /**
     * Replaces whatever was docked with the layout described by the XML. Any failure is rethrown
     * unchanged, including a NullPointerException from a missing attribute.
     */
    public final void loadPerspective(String perspectiveXml, DockingPort host) {
        try {
            // Clearing comes before the empty check, so null or empty XML leaves the manager empty
            // instead of keeping the old layout.
            this.removeAll();

            if ((perspectiveXml == null) || (perspectiveXml.length() == 0)) {
                return;
            }

            Node root = UtilXml.getDomNode(perspectiveXml);

            // The node returned by getDomNode must have the perspective element as its first
            // element child, for example a document whose root is <perspective>.
            Element perspective = PerspectiveManager.getFirstElementChild(root);
            boolean isEditorArea = PerspectiveManager.getBooleanAttribute(perspective, "isEditorArea");

            this.setEditorArea(isEditorArea);

            Element childNode = PerspectiveManager.getFirstElementChild(perspective);
            // A perspective element with no child element throws a RuntimeException with a fixed
            // message, after the old layout has already been removed.
            if (childNode == null) {
                throw new RuntimeException("\u89c6\u56fe\u7684\u7528\u6237\u559c\u597d\u4e3a\u7a7a,\u52a0\u8f7d\u9ed8\u8ba4\u89c6\u56fe.");
            }

            // Receives the tabbed pane to maximize, or null if there is none.
            EclipseTabbedPane maxTabs = this.restoreNode(childNode, this, isEditorArea, host);

            // Lays out the rebuilt tree before activateTabbedPane changes the visibility of split
            // children.
            this.validate();

            if (maxTabs != null) {
                // Passing false here makes activateTabbedPane skip collapseSplits, so divider
                // state is not saved again right after loading.
                isEditorArea = false;
                // 如果原视图有活动或最大化 tab，则恢复此活动 tab
                activateTabbedPane(maxTabs, isEditorArea);
            }
        } catch (Throwable t) {
            // Checked exceptions from XML parsing leave unwrapped, although this method declares
            // none.
            throw PerspectiveManager.sneakyThrow(t);
        }
    }

    /**
     * Skips text and comment nodes, such as the whitespace between tags, and returns null when no
     * element child exists. Several callers pass the result straight to the attribute helpers,
     * which then throw on null.
     */
    private static Element getFirstElementChild(Node n) {
        NodeList nl = n.getChildNodes();
        int len = nl.getLength();
        int i = 0;
        Element e = null;
        while (i < len) {
            if (nl.item(i) instanceof Element) {
                e = (Element) nl.item(i);
                break;
            }
            i++;
        }
        return e;
    }

    /**
     * Restores one subtree into edit. In an editor area with a host port, this subtree's XML is
     * not read. The component already docked in host, or a new placeholder, is docked into edit
     * instead, and the result comes from the scroll flag found under host. Otherwise the method
     * dispatches on the element name. Any name other than splitPane or tabbedPane docks nothing
     * and returns null.
     */
    private EclipseTabbedPane restoreNode(Node node, ValidatableComponent edit, boolean isEditorArea, DockingPort host) {
        EclipseTabbedPane maxTabs = null;
        if (isEditorArea && (host != null)) {
            Component outer = host.getDockedComponent();
            if (outer == null) {
                outer = ValidatableComponent.createPlaceholder();
            }
            edit.setDockedComponent(outer);
            maxTabs = this.findTabbedPaneIn(host);
        } else {
            if (node.getNodeName().equals("splitPane")) {
                maxTabs = this.restoreSplit(node, edit, host);

            } else if (node.getNodeName().equals("tabbedPane")) {
                // The tabbed pane starts empty; TabLoadRunnable fills it with tabs.
                EclipseTabbedPane tabbedPane = ValidatableComponent.createPlaceholder();
                // The parameter is overwritten with the tabbedPane element's own attribute.
                // Closability and the choice of deferred loading therefore follow this element and
                // not the enclosing leftComponent or rightComponent.
                isEditorArea = PerspectiveManager.getBooleanAttribute(node, "isEditorArea");
                // Closability doubles as the editor-area marker. appendTabbedPane writes
                // isClosable() back out as isEditorArea, and findPaneIn and findEditorPort only
                // consider closable panes.
                tabbedPane.setClosable(isEditorArea);
                // status becomes the tab style, and appendTabbedPane writes tabStyle back into the
                // same attribute.
                int status = getIntAttribute(node, "status");
                boolean isMaximized = PerspectiveManager.getBooleanAttribute(node, "isMaximized");
                tabbedPane.setTabStyle(status);

                // The pane is docked before its tabs load, so it is already in the component
                // hierarchy when TabLoadRunnable runs.
                edit.setDockedComponent(tabbedPane);

                Runnable doLoadTabs = new TabLoadRunnable(this, node, edit, tabbedPane);
                // Editor-area tabs load later on the event queue, after loadPerspective has
                // validated the layout. Other tabs load synchronously, so they exist at that first
                // validation.
                if (isEditorArea) {
                    SwingUtilities.invokeLater(doLoadTabs);
                } else {
                    doLoadTabs.run();
                }

                // Only the pane is recorded here; loadPerspective activates it after layout.
                if (isMaximized) {
                    maxTabs = tabbedPane;
                }
            }
        }
        return maxTabs;
    }

    /**
     * Restores a splitPane element. Its first two element children are the leftComponent and
     * rightComponent wrappers written by appendSplitPane, and each carries isEditorArea and wraps
     * one splitPane or tabbedPane. Each half gets its own ValidatableComponent from
     * edit.newChild() and is restored recursively. Both halves are then put into a new
     * CollapsibleSplitPane docked in edit. The maximized pane found under the first wrapper wins
     * over one found under the second.
     */
    private EclipseTabbedPane restoreSplit(Node node, ValidatableComponent edit, DockingPort host) {
        EclipseTabbedPane maxTabsLowerHalf = null;
        // Any value other than HORIZONTAL, including VERTICAL, gives a vertical split. A missing
        // attribute throws.
        boolean horizontal = PerspectiveManager.getStringAttribute(node, "orientation").equals("HORIZONTAL");

        // The half restored from the first element child becomes the left (or top) component.
        ValidatableComponent rak1 = (ValidatableComponent) edit.newChild();
        Element childNodeLowerHalf = PerspectiveManager.getFirstElementChild(node);
        boolean isEditorAreaLowerHalf = PerspectiveManager.getBooleanAttribute(childNodeLowerHalf, "isEditorArea");
        rak1.setEditorArea(isEditorAreaLowerHalf);
        EclipseTabbedPane ept = this.restoreNode(PerspectiveManager.getFirstElementChild(childNodeLowerHalf), rak1,
                        isEditorAreaLowerHalf, host);

        ValidatableComponent rak2 = (ValidatableComponent) edit.newChild();
        Element childNodeUpperHalf = null;

        // the second element child describes the right half
        NodeList nl = node.getChildNodes();
        int len = nl.getLength();
        int i = 0;
        int n = 0;
        // Only Element nodes are counted. With fewer than two element children, childNodeUpperHalf
        // stays null and getBooleanAttribute below throws.
        while (i < len) {
            if (nl.item(i) instanceof Element) {
                n++;
                if (n == 2) {
                    childNodeUpperHalf = (Element) nl.item(i);
                    break;
                }

            }
            i++;

        }
        boolean isEditorAreaUpperHalf = PerspectiveManager.getBooleanAttribute(childNodeUpperHalf, "isEditorArea");
        rak2.setEditorArea(isEditorAreaUpperHalf);
        maxTabsLowerHalf = this.restoreNode(PerspectiveManager.getFirstElementChild(childNodeUpperHalf), rak2, isEditorAreaUpperHalf,
                        host);
        // Horizontal passes 1, the value of JSplitPane.HORIZONTAL_SPLIT, and vertical passes 0,
        // the value of VERTICAL_SPLIT.
        CollapsibleSplitPane jsep = this.createSplitPane((horizontal ? 1 : 0));
        jsep.setLeftComponent(rak1);
        jsep.setRightComponent(rak2);
        edit.setDockedComponent(jsep);
        int width = getIntAttribute(node, "width");
        int height = getIntAttribute(node, "height");
        int dividerLocation = getIntAttribute(node, "dividerLocation");

        // For example, width 800, height 600 and dividerLocation 200 request an 800x600 layout
        // with the divider at 200.
        jsep.setPreferredLayout(new Dimension(width, height), dividerLocation);
        boolean isLeftMinimized = PerspectiveManager.getBooleanAttribute(node, "leftIsMinimized");
        // The flag is stored on the split and also copied to the tabbed pane's close-pressed flag,
        // the same flag maximizeTabbedPane sets and minimizeTabbedPane clears. It is copied only
        // when that half directly holds a tabbed pane; a nested split gets the field alone.
        jsep.leftHidden = isLeftMinimized;
        if (((ValidatableComponent) jsep.getLeftComponent()).getDockedComponent() instanceof EclipseTabbedPane) {
            EclipseTabbedPane leftpane = (EclipseTabbedPane) ((ValidatableComponent) jsep.getLeftComponent()).getDockedComponent();
            ((EclipseTabbedPaneUI) leftpane.getUI()).setClosePressed(isLeftMinimized);
        }
        boolean isRightMinimized = PerspectiveManager.getBooleanAttribute(node, "rightIsMinimized");
        jsep.rightHidden = isRightMinimized;
        if (((ValidatableComponent) jsep.getRightComponent()).getDockedComponent() instanceof EclipseTabbedPane) {
            EclipseTabbedPane rightpane = (EclipseTabbedPane) ((ValidatableComponent) jsep.getRightComponent()).getDockedComponent();
            ((EclipseTabbedPaneUI) rightpane.getUI()).setClosePressed(isRightMinimized);

        }
        // lastSize holds width:height:divider, as written by appendSplitPane. For example,
        // "640:480:150" sets savedSize to 640x480 and the last divider location to 150. When no
        // size was saved, appendSplitPane writes the text null, which splits into one field and is
        // ignored like any count other than three.
        String dim = PerspectiveManager.getStringAttribute(node, "lastSize");
        if ((dim != null) && (dim.length() != 0)) {
            String[] a_dim = dim.split(":");
            if (a_dim.length == 3) {
                jsep.savedSize = new Dimension(VariantConvertor.toInt(a_dim[0]), VariantConvertor.toInt(a_dim[1]));
                jsep.setLastDividerLocation(VariantConvertor.toInt(a_dim[2]));
            }

        }
        return (ept != null) ? ept : maxTabsLowerHalf;
    }

    /**
     * getAttributes returns null for non-element nodes, and getNamedItem returns null for an
     * absent attribute. Either case ends in a NullPointerException here and in the two helpers
     * below.
     */
    private static int getIntAttribute(Node node, String attributeName) {
        return VariantConvertor.toInt(node.getAttributes().getNamedItem(attributeName).getNodeValue());
    }

    /**
     * The comparison ignores case, and any other value, such as "yes" or "1", reads as false.
     */
    static boolean getBooleanAttribute(Node node, String attributeName) {
        return node.getAttributes().getNamedItem(attributeName).getNodeValue().equalsIgnoreCase("true");
    }

    static String getStringAttribute(Node node, String attributeName) {
        return node.getAttributes().getNamedItem(attributeName).getNodeValue();
    }

    /**
     * Writes the live layout in the shape loadPerspective reads: a perspective element holding
     * either a recursive splitPane with leftComponent and rightComponent wrappers, or a single
     * tabbedPane, with tab elements as leaves.
     */
    public final String toXml() {
        StringBuilder buf = new StringBuilder();
        buf.append("<perspective isEditorArea='").append(this.isEditorArea()).append("'>");

        Component c = this.getDockedComponent();

        // A docked component that is neither a split nor a tabbed pane yields an empty perspective
        // element, which loadPerspective rejects with an exception.
        if (c instanceof CollapsibleSplitPane) {
            buf = this.appendSplitPane(buf, (CollapsibleSplitPane) c);
        } else if (c instanceof EclipseTabbedPane) {
            buf = PerspectiveManager.appendTabbedPane(buf, (EclipseTabbedPane) c);
        }
        buf.append("</perspective>");
        return buf.toString();
    }

    private StringBuilder appendSplitPane(StringBuilder buf, CollapsibleSplitPane split) {
        buf.append("<splitPane orientation='");
        buf.append((split.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) ? "HORIZONTAL" : "VERTICAL");
        // Current size and divider are saved so a reload asks for the same geometry. lastSize
        // separately carries the size and divider that restoreTabbedPane reapplies.
        buf.append("' width='").append(split.getSize().width).append("' height='").append(split.getSize().height);
        buf.append("' dividerLocation='").append(split.getDividerLocation());
        buf.append("' leftIsMinimized='").append(split.leftHidden);
        buf.append("' rightIsMinimized='").append(split.rightHidden);

        String dim = null;
        if (split.savedSize != null) {
            StringBuilder dim_buf = new StringBuilder();
            dim_buf.append(split.savedSize.width).append(":").append(split.savedSize.height).append(":")
                            .append(split.getLastDividerLocation());
            dim = dim_buf.toString();
        }
        buf.append("' lastSize='").append(dim);
        buf.append("'>");
        Component child;
        // The casts rely on both halves being ValidatableComponent instances, as restoreSplit
        // creates them with newChild().
        ValidatableComponent leftcomponent = ((ValidatableComponent) split.getLeftComponent());
        child = leftcomponent.getDockedComponent();
        buf.append("<leftComponent isEditorArea='").append(leftcomponent.isEditorArea()).append("'>");
        if (child instanceof CollapsibleSplitPane) {
            buf = this.appendSplitPane(buf, (CollapsibleSplitPane) child);
        } else if (child instanceof EclipseTabbedPane) {
            buf = PerspectiveManager.appendTabbedPane(buf, (EclipseTabbedPane) child);
        }
        buf.append("</leftComponent>");
        ValidatableComponent rightcomponent = ((ValidatableComponent) split.getRightComponent());
        child = rightcomponent.getDockedComponent();
        buf.append("<rightComponent isEditorArea='").append(rightcomponent.isEditorArea()).append("'>");
        if (child instanceof CollapsibleSplitPane) {
            buf = this.appendSplitPane(buf, (CollapsibleSplitPane) child);
        } else if (child instanceof EclipseTabbedPane) {
            buf = PerspectiveManager.appendTabbedPane(buf, (EclipseTabbedPane) child);
        }
        buf.append("</rightComponent>");
        buf.append("</splitPane>");
        return buf;
    }

    /**
     * isMaximized comes from the UI scroll flag, the same flag that findTabbedPaneIn tests and
     * activateTabbedPane sets.
     */
    private static StringBuilder appendTabbedPane(StringBuilder buf, EclipseTabbedPane tabbedPane) {
        buf.append("<tabbedPane isEditorArea='").append(tabbedPane.isClosable()).append("' status='")
                        .append(tabbedPane.tabStyle).append("' isMaximized='")
                        .append(((EclipseTabbedPaneUI) tabbedPane.getUI()).isScrollPressed()).append("'>");
        int len = tabbedPane.getTabCount();
        int i = 0;
        while (i < len) {
            // Each tab component is mapped back to its pane, and the key comes from the registry
            // for that kind of pane. Any other kind of pane aborts the whole serialization with a
            // RuntimeException.
            IDesignChildPane pane = DesignPaneResolver.resolvePane(tabbedPane.getComponentAt(i));
            String command;
            if (pane instanceof AbstractDesignChildPane) {
                command = DesignPaneRegistry.INSTANCE.getPaneKey(pane);
            } else if (pane instanceof AbstractDesignPane) {
                BillViewerRegistry r = BillViewerRegistry.instance;
                command = r.getComponentKey((AbstractDesignPane) pane);
            } else {
                throw new RuntimeException("\u4e0d\u5e94\u8be5\u51fa\u73b0\u7684\u5b50\u7a97\u53e3," + pane);
            }
            // Tabs without a key are left out. isSelected still compares the live index i with the
            // live selection, so the saved flag stays on the right tab even after skipped ones.
            if ((command != null) && (command.length() > 0)) {
                buf.append("<tab command='").append(command).append("' isSelected='")
                                .append(i == tabbedPane.getSelectedIndex()).append("'/>");
            }
            i++;
        }
        buf.append("</tabbedPane>");
        return buf;
    }

    /**
     * Stores the focus owner on the tab panel of the tab that contains it, then restyles every
     * tabbed pane with the enclosing one as active.
     */
    public final void activateFocusOwner() {
        Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focused == null) {
            return;
        }
        Container parent = focused.getParent();
        Component parent_ev = null;
        // The climb stops at the nearest EclipseTabbedPane. parent_ev ends as that pane's direct
        // child, which is what indexOfComponent matches against.
        while ((parent != null) && !EclipseTabbedPane.class.isInstance(parent)) {
            parent_ev = parent;
            parent = parent.getParent();
        }
        // Focus outside every tabbed pane leaves the tab styles untouched.
        if (parent == null) {
            return;
        }
        EclipseTabbedPane ept = (EclipseTabbedPane) parent;
        int index = ept.indexOfComponent(parent_ev);
        if (index >= 0) {
            EclipseTabPanel tabpanel = (EclipseTabPanel) ept.getTabComponentAt(index);
            if (tabpanel != null) {
                tabpanel.setFocusComponent(focused);
            }
        }

        // Runs even when no tab matched, so the tabbed pane holding focus is still styled as
        // active.
        this.updateTabStates(this.getDockedComponent(), ept);
    }

    /**
     * Visits every tabbed pane under c. The active one gets style 2. A closable pane, while the
     * active one is not closable, keeps its style except that 2 drops to 1. Every other pane gets
     * 0. Example: focus moves from a closable pane with style 2 to a non-closable one. The
     * closable pane goes to 1 and the new one gets 2. findPaneIn and findEditorPort, which accept
     * style 1 or 2, still find the closable pane.
     */
    private void updateTabStates(Component c, EclipseTabbedPane activeTab) {
        if (c instanceof CollapsibleSplitPane) {
            Component[] kids = ((CollapsibleSplitPane) c).getComponents();
            int len = kids.length;
            for (int i = 0; i < len; i++) {
                Component child = kids[i];
                // Only ValidatableComponent children are followed, which skips the divider and any
                // other split child.
                if (child instanceof ValidatableComponent) {
                    this.updateTabStates(((ValidatableComponent) child).getDockedComponent(), activeTab);
                }
            }
        } else if (c instanceof EclipseTabbedPane) {
            EclipseTabbedPane ept = (EclipseTabbedPane) c;
            if (ept == activeTab) {
                ept.setTabStyle(2);
            } else if (ept.isClosable() && !activeTab.isClosable()) {
                if (ept.tabStyle == 2) {
                    ept.setTabStyle(1);
                }
            } else {
                ept.setTabStyle(0);
            }

        }
    }

    /**
     * A pane counts as opened only when its component lies in a tabbed pane under a
     * PerspectiveManager.
     */
    private boolean isOpened(IDesignChildPane pane) {
        EclipseTabbedPane tabs = PerspectiveManager.findTabbedPane(pane);
        if (tabs != null) {
            return true;
        }
        return false;
    }

    /**
     * Always asks for activation; defer is passed through and ends up as the focus flag of
     * activatePane.
     */
    public final AbstractDesignChildPane openPane(String key, boolean defer) {
        return this.openPaneInternal(key, true, defer);
    }

    public final AbstractDesignChildPane showView(String key, boolean defer) {
        return this.openPane(key, defer);
    }

    /**
     * Gets or creates the pane for key. If it is already docked here and doActivate is true, it is
     * selected, with defer as the focus flag. Otherwise a DockPortResolver for it runs through
     * runOnEventThread.
     */
    public final AbstractDesignChildPane openPaneInternal(String key, boolean doActivate, boolean defer) {
        AbstractDesignChildPane page = DesignPaneRegistry.INSTANCE.getOrCreatePane(key);

        boolean isOpened = this.isOpened(page);

        if (isOpened) {
            if (doActivate) {
                this.activatePane(page, defer);
            }
        } else {
            this.removePaneLater(page);
        }

        return page;
    }

    /**
     * A source editor already docked here is selected and focused; a new one is docked into the
     * editor port. The two boolean parameters are not read.
     */
    public final SourceFileEditorTab openFormPane(SourceFileInfo sourceFileInfo, boolean isDivertRedirect,
                    boolean isDivertToOpen) {
        SourceFileEditorTab formPane = BillViewerRegistry.instance.getOrCreateJavaSource(sourceFileInfo);
        boolean isOpenApplet = this.isOpened(formPane);
        if (isOpenApplet) {
            this.activatePane(formPane, true);
        } else {
            this.dockPane(formPane);
        }

        return formPane;
    }

    /**
     * The pane is created with mode 0 while the design helper reports running, and 1 otherwise. A
     * docked pane is activated. A new one is docked, and when key names a known meta table it is
     * recorded in the recent list as caption|configPath and the history menu is reloaded.
     */
    public final AbstractDesignPane openBillPane(String key, boolean defer, Object mOid, Object poid) {
        int mode = 1;
        if (DesignerUtil.getDesignHelper().isRunning()) {
            mode = 0;
        }
        AbstractDesignPane pane = BillViewerRegistry.instance.getOrCreateComponent(key, true,
                        mode, mOid, poid);

        boolean isOpened = this.isOpened(pane);

        if (isOpened) {
            this.activatePane(pane, defer);
        } else {
            this.dockPane(pane);
            BillMetaData formMeta = BillUIHelp.getBillMetaData();
            if (formMeta.MetaTables.exists(key)) {
                String configPath = DesignerConfigUtil.getConfigPathByBillKey(key);
                String caption = pane.getCaption();
                FormOpenHistory.addRecent(caption + "|" + configPath);
                MainMenuPanel menuPanel = DesignerUtil.getCurrentPane();
                menuPanel.loadHistoryMenu();
            }

        }

        return pane;
    }

    /**
     * Only queues the RevalidateTabRunnable, so this returns at once even on the event thread.
     */
    public final void openPaneLater(IDesignChildPane pane) {
        SwingUtilities.invokeLater(new RevalidateTabRunnable(this, pane));
    }

    /**
     * Returns the nearest enclosing EclipseTabbedPane only when the pane's component lies under a
     * PerspectiveManager. The result can still be null if no tabbed pane encloses the component.
     */
    static EclipseTabbedPane findTabbedPane(IDesignChildPane pane) {
        if (SwingUtilities.getAncestorOfClass(PerspectiveManager.class, pane.getComponent()) != null) {
            return (EclipseTabbedPane) SwingUtilities.getAncestorOfClass(EclipseTabbedPane.class, pane.getComponent());
        }
        return null;
    }

    public final boolean isPaneSelected(IDesignChildPane pane) {
        EclipseTabbedPane tabs = PerspectiveManager.findTabbedPane(pane);
        if (tabs == null) {
            return false;
        }

        if (tabs.getSelectedComponent() == pane.getComponent()) {
            return true;
        }

        return false;
    }

    /**
     * The pane must already be docked here; otherwise tabs is null and the first use throws. With
     * doFocus, the pane requests focus and its tabbed pane is restyled as active.
     */
    public final void activatePane(IDesignChildPane pane, boolean doFocus) {
        EclipseTabbedPane tabs = PerspectiveManager.findTabbedPane(pane);
        JComponent comp = pane.getComponent();

        if (tabs.getSelectedComponent() != comp) {
            tabs.setSelectedComponent(comp);
        }

        if (doFocus) {
            comp.requestFocus();
            this.updateTabStates(this.getDockedComponent(), tabs);

        }
    }

    /**
     * Selects the pane without requesting focus or restyling. A pane not docked here goes to
     * removePaneLater instead.
     */
    public final void showPane(AbstractDesignChildPane pane) {
        boolean isOpened = this.isOpened(pane);
        if (!isOpened) {
            this.removePaneLater(pane);
            return;
        }
        EclipseTabbedPane tabs = PerspectiveManager.findTabbedPane(pane);
        JComponent comp = pane.getComponent();

        if (tabs.getSelectedComponent() != comp) {
            tabs.setSelectedComponent(comp);
        }
    }

    /**
     * Throws NullPointerException when findActivePane finds nothing.
     */
    public final IDesignPane getCurrentDesignPane() {
        AbstractDesignPane pane = this.findActivePane();
        return pane.getDesignPanel().getDesignPane();
    }

    public final AbstractDesignPane getActivePane() {
        AbstractDesignPane activePane;
        activePane = this.findActivePane();
        return activePane;
    }

    /**
     * Depth-first search from the root, following split children in component order. It returns
     * the first pane the registry maps from the selected tab of a closable tabbed pane with style
     * 1 or 2. Null means no such pane exists.
     */
    public final AbstractDesignPane findActivePane() {
        Component outer = this.getDockedComponent();
        return this.findPaneIn(outer);
    }

    private AbstractDesignPane findPaneIn(Component c) {
        AbstractDesignPane pane;
        if (c instanceof CollapsibleSplitPane) {
            CollapsibleSplitPane split = (CollapsibleSplitPane) c;
            Component[] kids = split.getComponents();
            int len = kids.length;
            for (int i = 0; i < len; i++) {
                Component child = kids[i];
                if (child instanceof ValidatableComponent) {
                    ValidatableComponent rak = (ValidatableComponent) child;
                    pane = this.findPaneIn(rak.getDockedComponent());
                    if (pane != null) {
                        return pane;
                    }
                }
            }
        } else if ((c instanceof EclipseTabbedPane) && ((EclipseTabbedPane) c).isClosable()) {
            EclipseTabbedPane tabs = (EclipseTabbedPane) c;
            // Non-closable tabbed panes never get this far; they fall through to the final return
            // null.
            if (tabs.tabStyle != 2 && tabs.tabStyle != 1) {
                return null;
            }
            Component comp = null;
            if ((comp = tabs.getSelectedComponent()) != null) {
                return BillViewerRegistry.instance.findByComponent(comp);
            }
            return null;
        }
        return null;
    }

    /**
     * Prefers the first port whose tabbed pane is closable with style 1 or 2, and otherwise the
     * biggest editor area. If both searches return null, dockPaneAt throws.
     */
    public final void dockPane(IDesignChildPane page) {
        DockingPort port = findEditorPort(this);
        if (port == null) {
            port = findEditorArea(this);
        }
        PerspectiveManager.dockPaneAt(page, port, "CENTER");
    }

    /**
     * Returns the port that directly holds a qualifying tabbed pane, not the pane. A closable pane
     * with another style ends only its own branch, and the loop goes on to the next child.
     */
    private DockingPort findEditorPort(DockingPort maxPort) {
        DockingPort result = null;

        Component outer = maxPort.getDockedComponent();

        if (outer instanceof CollapsibleSplitPane) {
            CollapsibleSplitPane split = (CollapsibleSplitPane) outer;
            Component[] kids = split.getComponents();
            int len = kids.length;
            for (int i = 0; i < len; i++) {
                Component child = kids[i];
                if (child instanceof DockingPort) {
                    result = findEditorPort((DockingPort) child);
                    if (result != null) {
                        return result;
                    }
                }
            }
        } else if (outer instanceof EclipseTabbedPane) {
            EclipseTabbedPane tabs = (EclipseTabbedPane) outer;
            if (tabs.isClosable()) {
                if (tabs.tabStyle == 2 || tabs.tabStyle == 1) {
                    return maxPort;
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Null is ignored. Otherwise an UndockRunnable runs before this returns, on the event thread
     * or inline.
     */
    public final void dockPaneLater(IDesignChildPane jfp) {
        if (jfp == null) {
            return;
        }
        Runnable doDock = new UndockRunnable(this, jfp);
        runOnEventThread(doDock);
    }

    /**
     * No null check here; the UndockTask receives the pane as given.
     */
    public final void showPaneLater(IDesignChildPane jfp) {
        Runnable doShow = new UndockTask(this, jfp);
        runOnEventThread(doShow);
    }

    /**
     * Runs a DockPortResolver for the pane through runOnEventThread, so it completes before this
     * returns.
     */
    private void removePaneLater(AbstractDesignChildPane pane) {
        Runnable doAddPane = new DockPortResolver(this, pane);
        runOnEventThread(doAddPane);
    }

    public final DockingPort getBiggestEditorPort() {
        return findEditorArea(this);
    }

    /**
     * Returns host itself when it reports being the biggest editor area, and otherwise searches
     * split children recursively. Reaching a tabbed pane that is not that area ends the branch
     * with null.
     */
    final DockingPort findEditorArea(DockingPort host) {
        DockingPort result = null;
        if (host.isBigestEditorArea()) {
            return host;
        }
        Component outer = host.getDockedComponent();

        if (outer instanceof CollapsibleSplitPane) {
            CollapsibleSplitPane split = (CollapsibleSplitPane) outer;
            Component[] kids = split.getComponents();
            int len = kids.length;
            for (int i = 0; i < len; i++) {
                Component child = kids[i];
                if (child instanceof DockingPort) {
                    result = this.findEditorArea((DockingPort) child);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;

    }

    /**
     * Finds the first tabbed pane whose UI scroll flag is set, the flag that activateTabbedPane
     * sets and restoreTabbedPane clears.
     */
    private EclipseTabbedPane findTabbedPaneIn(DockingPort host) {
        Component outer = host.getDockedComponent();

        if ((outer instanceof EclipseTabbedPane)
                        && ((EclipseTabbedPaneUI) ((EclipseTabbedPane) outer).getUI()).isScrollPressed()) {
            return (EclipseTabbedPane) outer;
        }
        if (outer instanceof CollapsibleSplitPane) {
            CollapsibleSplitPane split = (CollapsibleSplitPane) outer;
            Component[] kids = split.getComponents();
            int len = kids.length;
            for (int i = 0; i < len; i++) {
                Component child = kids[i];
                if (child instanceof DockingPort) {
                    EclipseTabbedPane pane = this.findTabbedPaneIn((DockingPort) child);
                    if (pane != null) {
                        return pane;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The DockPaneRunnable runs before this returns. The pane's component is returned even when
     * the run failed and only a stack trace was printed.
     */
    static Component dockPaneAt(IDesignChildPane jfp, DockingPort dock, String position) {

        if (dock == null) {
            throw new RuntimeException("port\u4e3anull,\u4e0d\u5e94\u8be5\u6709\u7684\u9519\u8bef.");
        }

        Runnable runable = new DockPaneRunnable(jfp, dock, position);

        runOnEventThread(runable);

        return jfp.getComponent();
    }

    /**
     * Runs inline on the event thread, because invokeAndWait throws an Error there, and also on a
     * thread named main. Other threads block until the event thread has run it. Exceptions from
     * the runnable are printed and not passed on.
     */
    static void runOnEventThread(Runnable runable) {
        if (EventQueue.isDispatchThread() || Thread.currentThread().getName().equals("main")) {
            runable.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runable);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            } catch (InvocationTargetException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Removes only this manager's own border, so borders set elsewhere stay on removed components.
     */
    @Override
    public void remove(Component comp) {
        super.remove(comp);
        if ((comp instanceof JComponent) && (((JComponent) comp).getBorder() == this.paneBorder)) {
            ((JComponent) comp).setBorder(null);
        }
    }

    /**
     * Borders are cleared before super.removeAll, while getComponents still lists the children.
     */
    @Override
    public void removeAll() {
        Component[] outers = this.getComponents();
        int len = outers.length;

        for (int i = 0; i < len; i++) {
            Component outer = outers[i];
            if ((outer instanceof JComponent) && (((JComponent) outer).getBorder() == this.paneBorder)) {
                ((JComponent) outer).setBorder(null);
            }
        }

        super.removeAll();
    }

    /**
     * Moves the manager border from the old docked component to the new one. A new component that
     * already has a border keeps it.
     */
    @Override
    public final Component setDockedComponent(Component c) {
        Component outer = this.getDockedComponent();

        if ((outer != null) && (outer instanceof JComponent) && (((JComponent) outer).getBorder() == this.paneBorder)) {
            ((JComponent) outer).setBorder(null);
        }

        if ((c instanceof JComponent) && (((JComponent) c).getBorder() == null)) {
            ((JComponent) c).setBorder(this.paneBorder);
        }

        return super.setDockedComponent(c);
    }

    /**
     * A pane that is already maximized (scroll flag set) is restored first. Then the close flag is
     * set and the pane is collapsed inside its nearest enclosing split.
     */
    public final void maximizeTabbedPane(EclipseTabbedPane maxTab) {
        if (((EclipseTabbedPaneUI) maxTab.getUI()).isScrollPressed()) {
            this.restoreTabbedPane(maxTab);
        }
        ((EclipseTabbedPaneUI) maxTab.getUI()).setClosePressed(true);

        CollapsibleSplitPane split = (CollapsibleSplitPane) SwingUtilities.getAncestorOfClass(
                        CollapsibleSplitPane.class, maxTab);
        if (split != null) {
            split.collapseChild(maxTab);
        }
    }

    /**
     * Clears the close flag that maximizeTabbedPane sets and restores the pane in its nearest
     * split.
     */
    public static void minimizeTabbedPane(EclipseTabbedPane maxTab) {
        ((EclipseTabbedPaneUI) maxTab.getUI()).setClosePressed(false);

        CollapsibleSplitPane split = (CollapsibleSplitPane) SwingUtilities.getAncestorOfClass(
                        CollapsibleSplitPane.class, maxTab);
        if (split != null) {
            split.restoreChild(maxTab);
        }
    }

    /**
     * A close-pressed pane is first restored through minimizeTabbedPane. With isRestoreMaxTab,
     * every split's divider state is saved before visibility changes. Going up through each
     * enclosing split, only the side that contains maxTab stays visible, and the scroll flag then
     * marks the pane as maximized.
     */
    public final void activateTabbedPane(EclipseTabbedPane maxTab, boolean isRestoreMaxTab) {

        if (((EclipseTabbedPaneUI) maxTab.getUI()).isClosePressed()) {
            minimizeTabbedPane(maxTab);
        }

        if (isRestoreMaxTab) {
            this.collapseSplits(this);
        }

        CollapsibleSplitPane split = (CollapsibleSplitPane) SwingUtilities.getAncestorOfClass(
                        CollapsibleSplitPane.class, maxTab);
        // Example: maxTab is in the left half of an inner split, and that split is the right half
        // of the outer split. The inner left stays visible and the inner right is hidden. The
        // outer left is hidden and the outer right stays visible.
        while (split != null) {
            split.getLeftComponent().setVisible(SwingUtilities.isDescendingFrom(maxTab, split.getLeftComponent()));
            split.getRightComponent().setVisible(SwingUtilities.isDescendingFrom(maxTab, split.getRightComponent()));
            split = (CollapsibleSplitPane) SwingUtilities.getAncestorOfClass(CollapsibleSplitPane.class, split);
        }
        ((EclipseTabbedPaneUI) maxTab.getUI()).setScrollPressed(true);
        this.validate();
    }

    /**
     * Saves divider state for every split in the tree. Left halves are handled by recursion and
     * the chain of right halves by this loop.
     */
    private void collapseSplits(ValidatableComponent rak) {
        Component child = rak.getDockedComponent();
        while (child instanceof CollapsibleSplitPane) {

            CollapsibleSplitPane split = (CollapsibleSplitPane) child;
            split.saveDividerState();
            this.collapseSplits((ValidatableComponent) split.getLeftComponent());

            rak = (ValidatableComponent) split.getRightComponent();
            child = rak.getDockedComponent();
        }
    }

    /**
     * Reverses activateTabbedPane. It clears the scroll flag, shows both sides of every enclosing
     * split up to the root, and then reapplies the saved sizes of the whole tree.
     */
    public final void restoreTabbedPane(EclipseTabbedPane maxTab) {
        ((EclipseTabbedPaneUI) maxTab.getUI()).setScrollPressed(false);

        CollapsibleSplitPane split = (CollapsibleSplitPane) SwingUtilities.getAncestorOfClass(
                        CollapsibleSplitPane.class, maxTab);
        while (split != null) {
            split.getLeftComponent().setVisible(true);
            split.getRightComponent().setVisible(true);
            split = (CollapsibleSplitPane) SwingUtilities.getAncestorOfClass(CollapsibleSplitPane.class, split);
        }
        this.applyDividerSizes(this);
        this.validate();
    }

    /**
     * Each split gets its saved size and divider before its children are visited. It is reset to
     * preferred sizes only after both halves are done, so the children's preferred sizes are
     * already in place when the parent splits its space.
     */
    private void applyDividerSizes(ValidatableComponent rak) {
        Component child = rak.getDockedComponent();
        if (child instanceof CollapsibleSplitPane) {
            CollapsibleSplitPane split = (CollapsibleSplitPane) child;
            split.setPreferredLayout(split.savedSize, split.getLastDividerLocation());
            ValidatableComponent left = (ValidatableComponent) split.getLeftComponent();
            this.applyDividerSizes(left);
            ValidatableComponent right = (ValidatableComponent) split.getRightComponent();
            this.applyDividerSizes(right);
            split.resetToPreferredSizes();
        }
    }

    static Component dockPaneCentered(IDesignChildPane pane, DockingPort port) {
        return PerspectiveManager.dockPaneAt(pane, port, "CENTER");
    }

    static boolean readBooleanAttribute(Node node, String attributeName) {
        return PerspectiveManager.getBooleanAttribute(node, attributeName);
    }

    static void runInEventThread(Runnable runable) {
        PerspectiveManager.runOnEventThread(runable);
    }

    /**
     * The manager argument is not read; the lookup works from the pane alone.
     */
    static EclipseTabbedPane tabbedPaneOf(PerspectiveManager manager, IDesignChildPane pane) {
        return PerspectiveManager.findTabbedPane(pane);
    }

    /**
     * True only when the port's docked component lies under this very manager; a null port gives
     * false.
     */
    static boolean isDockedHere(PerspectiveManager manager, DockingPort port) {
        if ((port != null) && (SwingUtilities.getAncestorOfClass(PerspectiveManager.class, port.getDockedComponent()) == manager)) {
            return true;
        }
        return false;
    }

    /**
     * Finds the port lying on the given side of the biggest editor area and
     * descends into its left-most leaf port.
     */
    static DockingPort findAdjacentPort(PerspectiveManager manager, String position) {
        // Starts at the biggest editor area and climbs enclosing splits until one has the port on
        // the requested side. For example, EAST needs a horizontal split with the port as its left
        // component. Null is returned if no port is found along the way, and also for any position
        // other than the four handled.
        DockingPort port = manager.findEditorArea(manager);
        DockingPort neighbor;
        while (true) {
            if (port == null) {
                return null;
            }
            CollapsibleSplitPane split = (CollapsibleSplitPane) SwingUtilities.getAncestorOfClass(
                            CollapsibleSplitPane.class, port.getDockedComponent());
            if (split == null) {
                return null;
            }
            if (position.equals("EAST") && (split.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) && (split.getLeftComponent() == port)
                            && (split.getRightComponent() instanceof DockingPort)) {
                neighbor = (DockingPort) split.getRightComponent();
                break;
            }
            if (position.equals("WEST") && (split.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) && (split.getRightComponent() == port)
                            && (split.getLeftComponent() instanceof DockingPort)) {
                neighbor = (DockingPort) split.getLeftComponent();
                break;
            }
            if (position.equals("SOUTH") && (split.getOrientation() == JSplitPane.VERTICAL_SPLIT) && (split.getLeftComponent() == port)
                            && (split.getRightComponent() instanceof DockingPort)) {
                neighbor = (DockingPort) split.getRightComponent();
                break;
            }
            if (position.equals("NORTH") && (split.getOrientation() == JSplitPane.VERTICAL_SPLIT) && (split.getRightComponent() == port)
                            && (split.getLeftComponent() instanceof DockingPort)) {
                neighbor = (DockingPort) split.getLeftComponent();
                break;
            }
            // Climbs to the port holding this split; when there is none, the next pass returns
            // null.
            port = (DockingPort) SwingUtilities.getAncestorOfClass(DockingPort.class, split);
        }
        // Always descends through left components, so a vertical split yields its top half. For
        // example, a neighbor split vertically, with a horizontal split on top, ends at that top
        // split's left port.
        while ((neighbor != null) && (neighbor.getDockedComponent() instanceof CollapsibleSplitPane)) {
            neighbor = (DockingPort) ((CollapsibleSplitPane) neighbor.getDockedComponent()).getLeftComponent();
        }
        return neighbor;
    }

    /**
     * Docks on the calling thread without going through runOnEventThread. It then registers the
     * dockable with DockableTracker and invalidates the docked component so the next validation
     * lays it out.
     */
    static Component dockPaneImmediately(IDesignChildPane jfp, DockingPort dock, String position) {
        EclipseTabPanel tabpanel = new EclipseTabPanel(false, jfp);
        DesignPaneDockable dockable = new DesignPaneDockable(jfp, tabpanel);
        dock.dock(dockable, position);
        DockableTracker.track(dockable);
        dock.getDockedComponent().invalidate();
        return jfp.getComponent();
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T has no run-time check, so checked throwables pass through unwrapped. The
        // RuntimeException return type lets the call site be a throw statement, which ends that
        // path.
        throw (T) thrown;
    }
}
