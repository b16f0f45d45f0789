/*
 * Hosts a bill form inside a Swing panel (BillUIFormImpl) and forwards visibility, painting,
 * layout and child management to that panel, with most forwarding methods doing nothing while impl
 * is null. The constructor gives the panel a two-row FormLayout, a header row at preferred height
 * and a content row that takes the remaining space, and keeps the panel's window-wide input map.
 * Each keyboard shortcut is registered as a keystroke mapped to a string key in that input map
 * plus an action stored under the same key in the panel's action map, so both entries are needed
 * for the key to fire. The toolbar is built lazily on first request, and onActivate restores focus
 * through an optional focus manager.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billui.uiopt.IUIOperation;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.IBillFormFocusManager;
import com.vellelia.myerp.common.ui.IBillFormToolBar;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.KeyStrokeUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.impl.BillUIFormImpl;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class NABillUIForm extends BillUIForm {

    /**
     * The real Swing panel; getPanel and toHostComponent both return it. Field initializers run
     * after super(), so during the superclass constructor it is still null and the null guards
     * below make calls from there no-ops.
     */
    private BillUIFormImpl impl = null;

    private FormLayout _layout = null;

    public NABillUIForm(IBillViewer oViewer) throws Throwable {
        super(oViewer);
        impl = new BillUIFormImpl(this);
        // One column and two rows: row 1 takes its preferred height and never grows; row 2 starts
        // at 0px and grows into all leftover space. updateLayout4Dialog later replaces column 1
        // and row 2.
        _layout = new FormLayout("fill:0px:grow", "fill:pref:none,fill:0px:grow");
        impl.setLayout(_layout);
        // Only hide events are acted on; move, resize and show events are ignored.
        impl.addComponentListener(new java.awt.event.ComponentListener() {

            public void componentHidden(java.awt.event.ComponentEvent e) {
                getAndSetHiddenFlag(true, true);
            }

            public void componentMoved(java.awt.event.ComponentEvent e) {
            }

            public void componentResized(java.awt.event.ComponentEvent e) {
            }

            public void componentShown(java.awt.event.ComponentEvent e) {
            }
        });
        // WHEN_IN_FOCUSED_WINDOW makes the bindings fire while any component in the same window
        // has focus, not only when the panel itself is focused.
        inputMap = impl.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    protected void initSysShortCut() {
        if (impl == null) {
            return;
        }
        ActionMap actionMap = impl.getActionMap();
        KeyStroke copyKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK, false);
        // Ctrl+C resolves to the "copy" key, which only does something once the action below is
        // stored under the same key.
        inputMap.put(copyKeyStroke, "copy");
        class CopyAction extends AbstractAction {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                NABillUIForm.this.copyValue();
            }
        }
        actionMap.put("copy", new CopyAction());
    }

    protected void clearSysShortCut() {
        if (impl != null) {
            // Clears the copy, operation and tab-switch actions, but the input map keeps its
            // keystroke entries, so those keys then resolve to no action until re-registered.
            impl.getActionMap().clear();
        }
    }

    protected void addShortCut(String sOptKey, BillMetaUIOpt oUIOpt, IUIOperation uiOpt) {
        if (impl == null) {
            return;
        }
        // The shortcut text serves as both the input map key and the action map key. Two shortcuts
        // can trigger the same operation, and if ShortCuts and ShortCuts2 are equal the second put
        // replaces the first action.
        if (!StringUtil.isBlankOrNull(oUIOpt.ShortCuts)) {
            KeyStroke keyStroke = KeyStrokeUtil.getKeyStrokeValue(oUIOpt.ShortCuts);
            inputMap.put(keyStroke, oUIOpt.ShortCuts);
            impl.getActionMap().put(oUIOpt.ShortCuts, new OperationAction(sOptKey, uiOpt));
        }
        if (!StringUtil.isBlankOrNull(oUIOpt.ShortCuts2)) {
            KeyStroke keyStroke = KeyStrokeUtil.getKeyStrokeValue(oUIOpt.ShortCuts2);
            inputMap.put(keyStroke, oUIOpt.ShortCuts2);
            impl.getActionMap().put(oUIOpt.ShortCuts2, new OperationAction(sOptKey, uiOpt));
        }
    }

    protected void addShortCutKey2(String sOptKey, BillMetaUIOpt metaUIOpt, String sOptCaption, IBillUIFormMenuItem menuItem) throws Throwable {
        String sToolTip = sOptCaption;

        // The tooltip gets the shortcut appended only when App.canPaint() is true; caption "Save"
        // with shortcut "ctrl S" gives "Save(ctrl S)". Unlike addShortCut, the operation is looked
        // up via uiOperationCenter and impl must be non-null here.
        if ((!StringUtil.isBlankOrNull(metaUIOpt.ShortCuts)) && (App.canPaint())) {
            sToolTip = sToolTip + "(" + metaUIOpt.ShortCuts + ")";
            menuItem.setToolTipText(sToolTip);
            KeyStroke keyStroke = KeyStrokeUtil.getKeyStrokeValue(metaUIOpt.ShortCuts);
            inputMap.put(keyStroke, metaUIOpt.ShortCuts);
            IUIOperation uiOpt = uiOperationCenter.getUIOperation(sOptKey);
            impl.getActionMap().put(metaUIOpt.ShortCuts, new OperationAction(sOptKey, uiOpt));
        }
    }

    public IBillFormToolBar getToolBar() {
        // Built once and reused by later calls, including newDropDownButton.
        if (toolBar == null) {
            toolBar = new JBillFormToolBar("Toolbar", this, _toolbarTextAlign);
        }
        return toolBar;
    }

    protected IUIOptButton createUIOptButton(ActionListener listener, String text, Icon icon, int textAlign) {
        return new JUIOptButton(listener, text, icon, textAlign);
    }

    protected IUIOptToggleButton createUIOptToggleButton(ActionListener listener, String text, Icon icon, int textAlign) {
        return new JUIOptToggleButton(listener, text, icon, textAlign);
    }

    protected IDropDownButton newDropDownButton() {
        // Builds a drop-down with no icon, attached to the toolbar, which getToolBar creates if it
        // does not yet exist.
        return new JDropDownButton(optListener, true, true, (ImageIcon) null, null, 0, _toolbarTextAlign, getToolBar());
    }

    public void remove(com.vellelia.myerp.billform.BillForm form) {
        if (impl != null) {
            impl.remove(form.toComponent());
        }
    }

    /**
     * The form's component is placed in impl's FormLayout cell given by c.
     */
    public void add(com.vellelia.myerp.billform.BillForm form, CellConstraints c) {
        if (impl != null) {
            impl.add(form.toComponent(), c);
        }
    }

    public JComponent getPanel() {
        return impl;
    }

    protected boolean processKeyBinding(final KeyStroke ks, final KeyEvent e, final int condition, final boolean pressed) {
        if (impl != null) {
            return impl.processKeyBinding(ks, e, condition, pressed);
        } else {
            return false;
        }
    }

    /**
     * Last visibility requested through setVisible; isFormVisible reads it only when impl is null.
     */
    private boolean _visible = false;

    public void setVisible(boolean b) {
        if (impl != null) {
            impl.setVisible(b);
        }
        _visible = b;
    }

    /**
     * Reports the panel's own visibility when there is a panel, otherwise the last value passed to
     * setVisible.
     */
    public boolean isFormVisible() {
        if (impl != null) {
            return impl.isVisible();
        } else {
            return _visible;
        }
    }

    public java.awt.Font getFont() {
        if (impl != null) {
            return impl.getFont();
        } else {
            return null;
        }
    }

    public void add(Component co, CellConstraints c) {
        if (impl != null) {
            impl.add(co, c);
        }
    }

    public void setSize(Dimension d) {
        if (impl != null) {
            impl.setSize(d);
        }
    }

    public void setPreferredSize(Dimension d) {
        if (impl != null) {
            impl.setPreferredSize(d);
        }
    }

    public void updateUI() {
        if (impl != null) {
            impl.updateUI();
        }
    }

    public void paint(Graphics g) {
        if (impl != null) {
            impl.paint(g);
        }
    }

    public void repaint(long tm, int x, int y, int width, int height) {
        if (impl != null) {
            impl.repaint(tm, x, y, width, height);
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // A meta key "SO" produces "SO:" followed by the superclass string.
        sb.append(getMetaKey()).append(":");
        sb.append(super.toString());
        return sb.toString();
    }

    public void repaint() {
        if (impl != null) {
            impl.repaint();
        }

    }

    /**
     * Validation is queued through revalidate instead of being run at once.
     */
    public void validate() {
        if (impl != null) {
            impl.revalidate();
        }
    }

    public void revalidate() {
        if (impl != null) {
            impl.revalidate();
        }
    }

    private InputMap inputMap;

    public void updateLayout4Dialog() {
        if (impl == null) {
            return;
        }
        // Browser layout keeps the original specs.
        if (doBrowserLayout) {
            return;
        }
        // FormLayout indices are 1-based: the column and the content row switch from 0px to
        // preferred size, so a dialog's preferred size follows its content while both still grow.
        ColumnSpec columnSpec = new ColumnSpec("fill:pref:grow");
        _layout.setColumnSpec(1, columnSpec);
        RowSpec rowSpec = new RowSpec("fill:pref:grow");
        _layout.setRowSpec(2, rowSpec);
    }

    public void addTabSwitchShortCut(KeyStroke keyStroke, String key) {
        if (impl == null) {
            return;
        }
        // Key "p1" becomes action key "switchtab_p1"; the prefix keeps these keys apart from
        // shortcut-text keys.
        final String actionKey = "switchtab_" + key;
        inputMap.put(keyStroke, actionKey);
        class TabSwitchAction extends AbstractAction {
            private static final long serialVersionUID = 1L;

            TabSwitchAction(String key) {
                _key = key;
            }

            public void actionPerformed(ActionEvent e) {
                // The panel is looked up at key-press time, not when the binding is made; if the
                // panel or its parent is missing the key does nothing.
                IBillFormPanel formPanel = billForm.getPanelContainer().getPanel(_key);
                if (formPanel != null) {
                    IBillFormPanel tabPanel = formPanel.getParentPanel();
                    if (tabPanel != null) {
                        tabPanel.setActivePanel(formPanel);
                    }
                }
            }

            private String _key = null;

        }
        impl.getActionMap().put(actionKey, new TabSwitchAction(key));
    }

    public JComponent toHostComponent() {
        return impl;
    }

    protected void removeAll() {
        if (impl != null) {
            impl.removeAll();
        }
    }

    /**
     * Runs once per install: on the first resize it updates the split size, detaches itself and
     * asks the form to revalidate.
     */
    class BillFormComponentListener implements ComponentListener {
        public void componentHidden(ComponentEvent e) {
        }

        public void componentMoved(ComponentEvent e) {
        }

        public void componentShown(ComponentEvent e) {
        }

        public void componentResized(ComponentEvent e) {
            _uiForm.updateSplitSize();
            // Removing the listener here stops later resizes from updating the split size again.
            _uiForm.removeComponentListener(this);
            _uiForm.revalidate();
        }

        BillFormComponentListener(BillForm uiForm) {
            _uiForm = uiForm;
        }

        private BillForm _uiForm;
    }

    protected void installComponentListeners(BillForm billForm) {
        Component comp = billForm.toComponent();
        comp.addComponentListener(new BillFormComponentListener(billForm));
    }

    /**
     * Removes every component listener on the form's component, including any not added by
     * installComponentListeners.
     */
    protected void removeComponentListeners(BillForm billForm) {
        Component comp = billForm.toComponent();
        java.awt.event.ComponentListener[] ls = comp.getComponentListeners();
        for (int i = 0; i < ls.length; i++) {
            comp.removeComponentListener(ls[i]);
        }
    }

    /**
     * Null until setBillFormFocusManager is called; onActivate and unstallFocusTraversalPolicy
     * skip focus work while it is null.
     */
    private IBillFormFocusManager _focusManager = null;

    /**
     * 设置BillForm当前的FocusManager
     * 
     * @param focusManager
     *            focusManager
     */
    public void setBillFormFocusManager(IBillFormFocusManager focusManager) {
        _focusManager = focusManager;
    }

    public void onActivate() {

        if (_focusManager != null) {
            // Only a non-modal manager gets the form's traversal policy; focus is restored in both
            // cases.
            if (!_focusManager.isModal()) {
                _focusManager.installFocusTraversalPolicy(billForm.getFocusTraversalPolicy());
            }
            billForm.restoreFocus();
        }

        // After focus handling, navigation item 0 is activated whenever the viewer has an instance
        // viewer manager.
        if (billViewer.getInstanceViewerMgr() != null) {
            billViewer.getInstanceViewerMgr().activeNavItem(0);
        }
    }

    protected void unstallFocusTraversalPolicy() {
        if (_focusManager != null) {
            // Passes null to the manager instead of a specific policy.
            _focusManager.uninstallFocusTraversalPolicy(null);
        }
    }

}
