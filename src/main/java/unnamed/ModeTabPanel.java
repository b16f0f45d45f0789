/*
 * A panel that switches the form design area between three views: run (0), design (1) and
 * description (2). It draws a strip of clickable tabs along its bottom edge. Each view's content
 * panel is created lazily by an abstract factory method the first time it is needed. After
 * creation, syncListeners cross-registers the panels so that config changes in the design or
 * description panel reach the other panels and this one. modeOrder sets both which tabs appear and
 * in what order; isModeAvailable gates every getter and ensure method on it. setMode refreshes the
 * target panel, records the mode, builds its content and then calls onModeChanged.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.IDesignSourceSelectListener;
import com.vellelia.myerp.uicontroldesign.editorpane.IConfigChangedListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import sun.swing.SwingUtilities2;

/**
 * 表单设计区的查看模式切换组件
 * 
 */
public abstract class ModeTabPanel extends JPanel implements IConfigChangedListener {

    /**
     * 运行模式的内容面板
     */
    protected BillBlurLayer runPanel = null;

    /**
     * 设计模式的内容面板
     */
    protected DesignPaneWrapper designPanel = null;

    int tabHeight; // tab区域的高度

    protected String[] modeNames = { "运行", "设计", "描述" }; // 模式的名称

    int[] modeNameWidths = new int[3]; // 每种模式名称的长度

    /**
     * Also the availability list: a mode missing from this array gets no tab, and its getters
     * return null.
     */
    public int[] modeOrder = { 0, 1, 2 }; // 各种模式的顺序

    protected int mode = 0; // 当前模式

    IDesignSourceSelectListener sourceListener = null; // form数据源选择监听器

    /**
     * Holds no panel state of its own; it receives this panel so it can act on it.
     */
    private MouseAdapter mouseListener = new TabMouseHandler(this); // 鼠标事件处理器

    /**
     * Skips initPanel. Tab metrics, the mouse listener, the layout manager and sourceListener stay
     * unset until initPanel is called.
     */
    protected ModeTabPanel() {
    }

    public ModeTabPanel(int initMode) {
        // mode is assigned before initPanel, because initPanel builds the content for this.mode.
        this.mode = initMode;
        this.initPanel();
    }

    /**
     * 获取运行模式的内容面板
     * 
     * @return
     */
    public final BillBlurLayer getRunPanel() {
        // Returns the existing run panel without creating it, so this is null until ensureRunPanel
        // has succeeded.
        if (!this.isModeAvailable(0)) // 模式不可用时，直接返回空
            return null;

        return this.runPanel;
    }

    public final BillBlurLayer ensureRunPanel() {
        if (!this.isModeAvailable(0)) // 模式不可用时，直接返回空
            return null;

        if (this.runPanel == null) {
            // createRunPanel may return null. In that case nothing is added, and the next call
            // tries to create it again.
            this.runPanel = this.createRunPanel();

            if (runPanel != null) {
                this.add(this.runPanel.getLayerComponent());
                this.doLayout();

                // Runs after the add, so the new panel is wired into the listeners of any design
                // or description panel that already exists.
                this.syncListeners();
            }

        }

        return this.runPanel;
    }

    /**
     * 创建运行模式的内容面板 覆写这个方法，实现特定的透视缺省创建
     * 
     * @return
     */
    public abstract BillBlurLayer createRunPanel();

    /**
     * 获取设计模式的内容面板
     * 
     * @return
     */
    public final DesignPaneWrapper getDesignPanel() {
        // Does not create the panel; only ensureDesignPanel does.
        if (!this.isModeAvailable(1)) // 模式不可用时，直接返回空
            return null;

        return this.designPanel;
    }

    /**
     * 确定设计模式的内容面板
     * 
     * @return
     */
    public final DesignPaneWrapper ensureDesignPanel() {
        if (!this.isModeAvailable(1)) // 模式不可用时，直接返回空
            return null;

        if (this.designPanel == null) {
            this.designPanel = this.createDesignPanel();

            if (designPanel != null) {
                this.add(this.designPanel.getComponent());
                this.doLayout();

                this.syncListeners();

                // An enabled description panel that already exists means the viewer is refreshed
                // once the design panel appears.
                if (this.descPanel != null && this.descPanel.isEnabled()) {
                    DesignerUtil.refreshViewer();
                }
            }

        }
        return this.designPanel;
    }

    /**
     * 创建设计模式的内容面板 覆写这个方法，实现特定的透视缺省创建
     * 
     * @return
     */
    public abstract DesignPaneWrapper createDesignPanel();

    /**
     * 获取描述模式的内容面板
     * 
     * @return
     */
    public final BaseValueItem getDescPanel() {
        // Unlike the run and design getters, this one creates the description panel on demand.
        if (!this.isModeAvailable(2)) // 模式不可用时，直接返回空
            return null;

        return this.ensureDescPanel();
    }

    /**
     * 确定描述模式的内容面板
     * 
     * @return
     */
    public final BaseValueItem ensureDescPanel() {
        if (!this.isModeAvailable(2)) // 模式不可用时，直接返回空
            return null;

        if (this.descPanel == null) {
            // The factory result is used without a null check, so createDescPanel must return a
            // panel. afterLoad runs before the panel is added and wired.
            this.descPanel = this.createDescPanel();
            this.descPanel.afterLoad();

            this.add(this.descPanel.getComponent());
            this.doLayout();

            this.syncListeners();

            // When an enabled form designer is already open, its state is compared with the new
            // description panel through saveDesignDiff.
            if (this.designPanel != null && designPanel.isEnabled() && designPanel.getDesignPane() instanceof FormDesignerPanel) {
                DesignerUtil.saveDesignDiff((FormDesignerPanel) designPanel.getDesignPane(), this.descPanel);
            }
        }

        return this.descPanel;
    }

    /**
     * 创建描述模式的内容面板 覆写这个方法，实现特定的透视缺省创建
     * 
     * @return
     */
    public abstract BaseValueItem createDescPanel();

    protected BaseValueItem descPanel = null; // 描述模式的内容面板

    /**
     * 获取一个模式的内容面板
     * 
     * @param aMode
     */
    protected final Component getModeComponent(int aMode) {
        switch (aMode) {
            case 0:
                if (this.runPanel == null) {
                    return null;
                } else {
                    return this.runPanel.getLayerComponent();
                }
            // Design goes through getDesignPanel and so honours modeOrder. Run and description
            // read their fields directly.
            case 1: {
                DesignPaneWrapper wrapper = this.getDesignPanel();
                if (wrapper == null) {
                    return null;
                } else {
                    return wrapper.getComponent();
                }
            }
            case 2:
                if (this.descPanel == null) {
                    return null;
                } else {
                    return this.descPanel.getComponent();
                }
            default:
                // Any value other than 0, 1 or 2 is rejected.
                throw new RuntimeException("不存在的模式" + aMode);
        }
    }

    public final void stopRunTimer() {
        // Each link in the chain may be null; the timer is stopped only when a bill form exists.
        if (this.runPanel != null && this.runPanel.billViewer != null && this.runPanel.billViewer.getBillUIForm() != null) {
            this.runPanel.billViewer.getBillUIForm().stopTimerTask();
        }
    }

    /**
     * 显示一种模式
     * 
     * @param aMode
     */
    protected final Component showMode(int aMode) {
        switch (aMode) {
            case 0: {
                // The timer starts only when a run panel already exists. A panel created by the
                // ensureRunPanel call below is not started here.
                if (this.runPanel != null && this.runPanel.billViewer != null && this.runPanel.billViewer.getBillUIForm() != null) {
                    this.runPanel.billViewer.getBillUIForm().startTimerTask();
                }

                BillBlurLayer runPanel = this.ensureRunPanel();
                if (runPanel != null) {
                    return runPanel.getLayerComponent();
                } else {
                    return null;
                }
            }
            case 1: {
                stopRunTimer();

                DesignPaneWrapper designPane = this.ensureDesignPanel();
                if (designPane == null) {
                    // This message also appears when design mode is missing from modeOrder,
                    // because ensureDesignPanel returns null in that case too.
                    javax.swing.JOptionPane.showMessageDialog(null, "表单对应的xml文件不存在,请检查配置!");
                }
                if (designPane == null) {
                    return null;
                } else {
                    return designPane.getComponent();
                }
            }
            case 2: {
                stopRunTimer();

                BaseValueItem descPane = this.ensureDescPanel();
                if (descPane == null) {
                    javax.swing.JOptionPane.showMessageDialog(null, "表单对应的xml文件不存在,请检查配置!");
                }
                if (descPane == null) {
                    return null;
                } else {
                    return descPane.getComponent();
                }
            }
            default:
                throw new RuntimeException("不存在的模式" + aMode);
        }
    }

    /**
     * 初始化一种模式
     * 
     * @param aMode
     */
    public final void ensureMode(int aMode) {
        try {
            // Run mode is built asynchronously on the debug thread through LayoutRefreshTask. The
            // other modes are built right away, and the layout is redone.
            if (aMode == 0) {
                // 运行模式在调试线程中异步初始化
                DebugThreadManager.instance.runInDebugThread(new LayoutRefreshTask(this, "ensureMode Run"));
            } else {
                this.showMode(aMode);
                ModeTabPanel.this.doLayout();
            }
        } catch (Throwable ex) {
            // Failures are logged and shown, not rethrown, so callers such as setMode continue.
            ex.printStackTrace();
            App.showErrorBox(ex);
        }

    }

    /**
     * 初始化面板
     * 
     */
    protected final void initPanel() {
        // Builds the starting mode's content first, so that syncListeners can wire whatever panels
        // now exist.
        this.ensureMode(this.mode);
        this.syncListeners();

        FontMetrics fm = sun.swing.SwingUtilities2.getFontMetrics(this, this.getFont());
        // Tab strip height is the font line height plus 3. For example, a 17-pixel line gives a
        // 20-pixel strip.
        this.tabHeight = fm.getHeight() + 3;

        // Widths are measured for all three names, including any left out of modeOrder, because
        // paintComponent indexes this array by mode number.
        for (int i = 0; i < 3; i++) {
            this.modeNameWidths[i] = fm.stringWidth(this.modeNames[i]);
        }

        this.addMouseListener(mouseListener);

        // The layout manager is installed only after tabHeight and the widths are known.
        this.setLayout(new TabLayoutManager(this));
        this.setFocusable(true);

        IDesignSourceSelectListener selectListener = new SourceSelectForwarder(this);
        this.sourceListener = selectListener;
    }

    /**
     * 切换模式
     * 
     * @param aMode
     */
    public final void setMode(int aMode) {
        try {
            // The panel being switched to is refreshed before it is shown. Design mode also gets
            // onFinish.
            if (aMode == 2) {
                if (this.descPanel != null)
                    this.descPanel.refreshIfChanged();
            } else if (aMode == 1) {
                if (this.designPanel != null) {
                    this.designPanel.refreshIfChanged();
                    this.designPanel.onFinish();
                }
            } else if (aMode == 0) {
                if (this.runPanel != null)
                    this.runPanel.refreshIfChanged();
            }

            this.mode = aMode;
            this.ensureMode(aMode);

            if (aMode == 2 && this.descPanel != null) {
                // afterLoad runs on each switch to description mode, not only when the panel is
                // created.
                this.descPanel.afterLoad();
            }

            onModeChanged(aMode);
        } catch (Throwable ex) {
            ex.printStackTrace();
            App.showErrorBox(ex);
        }
    }

    /**
     * 同步各监听关系
     * 
     */
    private void syncListeners() {
        // The design and description panels each register this panel and the other two as
        // listeners. The containsListener checks keep repeated calls from adding duplicates. The
        // run panel only receives events and is never a source here.
        if (this.designPanel != null) {
            if (!this.designPanel.containsListener(this)) {
                this.designPanel.addListener(this);
            }

            if (this.descPanel != null && !this.designPanel.containsListener(this.descPanel)) {
                this.designPanel.addListener(this.descPanel);
            }

            if (this.runPanel != null && !this.designPanel.containsListener(this.runPanel)) {
                this.designPanel.addListener(this.runPanel);
            }
        }

        if (this.descPanel != null) {
            if (!this.descPanel.containsListener(this)) {
                this.descPanel.addListener(this);
            }

            if (this.designPanel != null && !this.descPanel.containsListener(this.designPanel)) {
                this.descPanel.addListener(this.designPanel);
            }

            if (this.runPanel != null && !this.descPanel.containsListener(this.runPanel)) {
                this.descPanel.addListener(this.runPanel);
            }
        }
    }

    /**
     * 判断某中模式是否可用
     * 
     * @param aMode
     * @return
     */
    public final boolean isModeAvailable(int aMode) {
        // Linear scan: a mode is available when it appears anywhere in modeOrder.
        for (int mode : modeOrder) {
            if (mode == aMode)
                return true;
        }
        return false;
    }

    /**
     * 获取当前模式
     * 
     * @return
     */
    public final int getMode() {
        return this.mode;
    }

    /**
     * 绘制tab的框线
     * 
     * @param g
     */
    @Override
    protected void paintComponent(Graphics g) {
        try {
            PerspectiveManager2 helper = DesignerUtil.getDesignHelper();
            // When the helper reports it is running, the strip is not drawn. A failure while
            // querying it is logged, and painting continues.
            if (helper.isRunning())
                return; // 隐藏模式切换栏时不绘制
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        Dimension sz = this.getSize();
        int width = (int) sz.getWidth(), height = (int) sz.getHeight();

        Graphics2D g2 = (Graphics2D) g;

        g2.setPaint(this.getBackground());
        // The strip spans from height - tabHeight to height. Each tab is 4 + name width + 4 pixels
        // wide, in modeOrder sequence.
        g2.fillRect(0, height - this.tabHeight, width, this.tabHeight);

        g2.setPaint(Color.gray);

        Polygon polygon = new Polygon();

        // First tab active: the outline runs along the bottom under that tab, curves up its right
        // edge and joins the top line.
        if (this.mode == this.modeOrder[0]) {
            int start = 4 + this.modeNameWidths[this.modeOrder[0]] + 4;

            polygon.addPoint(0, height - 1);
            polygon.addPoint(start - 2, height - 1);
            polygon.addPoint(start - 1, height - 2);
            polygon.addPoint(start, height - 3);
            polygon.addPoint(start, height - this.tabHeight);
        } else {
            // Otherwise the outline runs along the top to the active tab, dips down its left edge,
            // along its bottom and back up. With widths of 24 and the active tab second, its edges
            // are at x = 32 and x = 64.
            int start = 0;
            int i = 0;
            while (i < this.modeOrder.length) {
                if (this.modeOrder[i] == this.mode) {
                    break;
                }

                start += 4 + this.modeNameWidths[this.modeOrder[i]] + 4;
                i++;
            }

            polygon.addPoint(0, height - this.tabHeight);
            polygon.addPoint(start + 1, height - this.tabHeight);
            polygon.addPoint(start + 1, height - 3);
            polygon.addPoint(start + 2, height - 2);
            polygon.addPoint(start + 3, height - 1);

            start += 4 + this.modeNameWidths[this.mode] + 4;

            polygon.addPoint(start - 2, height - 1);
            polygon.addPoint(start - 1, height - 2);
            polygon.addPoint(start, height - 3);
            polygon.addPoint(start, height - this.tabHeight);
        }

        polygon.addPoint(width, height - this.tabHeight);

        g2.drawPolyline(polygon.xpoints, polygon.ypoints, polygon.npoints);

        int start = 0;
        for (int i = 0; i < this.modeOrder.length; i++) {
            start += 4 + this.modeNameWidths[this.modeOrder[i]] + 4;

            // Separators at a tab's right end are skipped when that tab or the next is active,
            // because the outline already draws the active tab's edges. With widths of 24 and the
            // middle tab active, only x = 96 is drawn.
            if (this.modeOrder[i] == this.mode || (i != this.modeOrder.length - 1 && this.modeOrder[i + 1] == this.mode)) {
                continue;
            }

            g2.drawLine(start, height - this.tabHeight, start, height);
        }

        g2.setPaint(Color.white);

        // The white fill gives the active tab an open, highlighted interior inside the grey
        // outline.
        if (this.mode == this.modeOrder[0]) {
            int end = 4 + this.modeNameWidths[this.modeOrder[0]] + 4;
            g2.fillRect(0, height - this.tabHeight, end - 1, this.tabHeight - 1);
            g2.drawLine(end - 1, height - this.tabHeight, end - 1, height - 3);
        } else {
            int begin = 0;
            int i = 0;
            while (i < this.modeOrder.length) {
                if (this.modeOrder[i] == this.mode) {
                    break;
                }

                begin += 4 + this.modeNameWidths[this.modeOrder[i]] + 4;
                i++;
            }
            // start is reused here as the active tab's full width, 8 + name width.
            start = 8 + this.modeNameWidths[this.mode];
            g2.drawLine(begin + 2, height - this.tabHeight, begin + 2, height - 3);
            g2.fillRect(begin + 3, height - this.tabHeight, start - 4, this.tabHeight - 1);

            g2.drawLine(begin + start - 1, height - this.tabHeight, begin + start - 1, height - 3);
        }

        g2.setPaint(Color.black);

        int begin = 0;
        for (int i = 0; i < this.modeOrder.length; i++) {
            // Text starts 4 pixels into each tab, with its baseline 5 pixels below the strip's
            // vertical middle.
            g2.drawString(this.modeNames[this.modeOrder[i]], begin + 4, height - this.tabHeight / 2 + 5);
            begin += 4 + this.modeNameWidths[this.modeOrder[i]] + 4;
        }

    }

    public boolean isModified() {
        // An enabled design or description panel counts as having unsaved edits.
        return (this.designPanel != null && this.designPanel.isEnabled()) || (this.descPanel != null && this.descPanel.isEnabled());
    }

    public void cancelEdit() {
        // When there are edits, YES discards the design edits, resets state and clears the
        // property panes, and NO keeps everything. With no edits, the design panel commits its
        // changes instead.
        if (this.isModified()) {
            int btn = JOptionPaneEx.showConfirmDialog(null, "是否取消修改！", "是否取消", JOptionPane.YES_NO_OPTION);

            if (btn == JOptionPane.YES_OPTION) {
                if (this.designPanel != null) {
                    this.designPanel.cancelEdit();
                }

                resetState();
                PropPaneManager.clearAll();
            }

        } else {
            if (this.designPanel != null) {
                this.designPanel.commitChanges();
            }
        }
    }

    protected abstract void resetState();

    /**
     * 模式切换后调用
     * 
     * @param mode 切换到的模式
     */
    public void onModeChanged(int mode) {
        // Each mode switch clears all property panes.
        PropPaneManager.clearAll();
    }
}
