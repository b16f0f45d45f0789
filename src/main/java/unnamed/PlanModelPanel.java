/*
 * Builds a Swing panel that edits diagrams in design mode (1) or shows them in run mode (0),
 * keeping the mode in the shared static GeometryUtil.currentRow, which the constructor claims and
 * the two-argument doPostCloseOperation frees. A GraphTreePanel is the hub: the constructor hands
 * it the toolbar, clipboard, scroll panes, zoom control and side panel, and later actions reach
 * the current canvas through its getCanvas(). Key presses on the select button copy, paste,
 * delete, select and nudge canvas shapes, and the IChildForm methods let the host viewer manager
 * embed the panel.
 */
package unnamed;

import com.vellelia.myerp.billform.split.BillSplitDistance;
import com.vellelia.myerp.billform.split.JBillSplitPane;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.IBillFormFocusManager;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IBillViewerManager;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.core.ImageLoader;
import com.vellelia.myerp.exception.BKError;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.GridLayout;
import java.awt.Polygon;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Implements IChildForm so the host viewer manager can embed it, and KeyListener so it can take
 * key presses from selectButton, the one component the constructor registers it on.
 */
public final class PlanModelPanel extends JPanel implements IChildForm, KeyListener {
  // 左边面板容器
  private JBillSplitPane leftSplit;

  // 中央分割面板
  private JBillSplitPane mainSplit;

  /**
   * Holds the tree search bar at the top and centerPanel below it; it is leftSplit's first
   * component in both modes.
   */
  private JPanel leftPanel;

  // 左边模板编辑面板
  private JPanel templatePanel;

  // 右边侧边栏面板
  private JPanel rightPanel;

  /**
   * Shows the dependency tree component; the same scroll pane is also passed into GraphTreePanel's
   * constructor, so the tree and this panel hold one shared instance.
   */
  JScrollPane modelScroll;

  /**
   * Design mode only: wraps a panel whose top is templateToolBar, so the template buttons can
   * scroll once they outgrow the space left under the shape tools.
   */
  JScrollPane templateScroll;

  // 右边绘图面板
  private JPanel drawPanel;

  // 按钮栏
  BillFormToolBar mainToolBar;

  /**
   * Holds the add-graph and delete-graph buttons; the buttons are built in both modes, but the bar
   * joins the layout above the tree only in design mode.
   */
  private JToolBar graphToolBar;

  /**
   * Gets one toggle button per PLAN_models row, two per row of the grid; its GridLayout is
   * replaced each time a button is added so the row count keeps up.
   */
  JToolBar templateToolBar;

  /**
   * Holds the add-template and delete-template buttons under the template list, and is placed in
   * the layout only in design mode.
   */
  private JToolBar modelToolBar;

  /**
   * Design mode drawing tools in a 3 by 2 grid: the line button goes in first, then rect, oval,
   * text and polygon are added by the design block near the end of the constructor.
   */
  private JToolBar shapeToolBar;

  // 左边按钮栏上的按钮
  private JButton addGraphButton;

  private JButton deleteGraphButton;

  private JButton addModelButton;

  private JButton deleteModelButton;

  private JButton upButton;

  private JButton batchCreateButton;

  private JButton saveButton;

  private JButton copyButton;

  private JButton pasteButton;

  private JButton deleteButton;

  private JButton refreshButton;

  private JButton fullScreenButton;

  /**
   * Created in whichever mode block runs, with a different label each time, then handed to the
   * tree and bound to the current canvas; confirmSaveAndReset resets its text to 100% in run mode.
   */
  private ZoomToolbarButton zoomControl;

  /**
   * Package visible because the tree, the search panel and the zoom control all receive it. It
   * starts selected, and keyPressed acts only on events whose source is this button, so keyboard
   * editing works only while it holds focus.
   */
  JToggleButton selectButton;

  private JToggleButton rectButton;

  private JToggleButton ovalButton;

  private JToggleButton polygonButton;

  private JToggleButton textButton;

  private JToggleButton lineButton;

  private JToggleButton curveButton;

  private Icon graphAddIcon;

  private Icon graphDeleteIcon;

  private Icon modelAddIcon;

  private Icon modelDeleteIcon;

  private Icon upIcon;

  private Icon batchCreateIcon;

  private Icon saveIcon;

  private Icon copyIcon;

  private Icon pasteIcon;

  private Icon deleteIcon;

  private Icon zoomIcon;

  private Icon selectIcon;

  private Icon rectIcon;

  private Icon ovalIcon;

  private Icon textIcon;

  private Icon lineIcon;

  private Icon curveIcon;

  private Icon polygonIcon;

  private Icon refreshIcon;

  private Icon fullScreenIcon;

  // 图形工具组
  ButtonGroup toolGroup;

  /**
   * Holds fresh copies made by Ctrl+C. Ctrl+V builds new shape objects from each entry rather than
   * inserting the entries themselves, so one clipboard can be pasted several times. The same list
   * is passed into GraphTreePanel, so the tree sees the same contents.
   */
  ArrayList clipboard;

  // 右边侧边栏面板
  SidePanel sidePanel;

  // 右侧绘图标签页
  private BillTabbedPane drawCanvas;

  // 中间面板
  private JPanel centerPanel;

  // 左边树搜索面板
  private TreeSearchPanel toolPanel;

  // 树编辑器
  GraphTreePanel dependencyTree;

  /**
   * Run mode only: fills the centre of drawPanel in place of drawCanvas, and is handed to the tree
   * through setPropertyScroll.
   */
  private JScrollPane propertyScroll;

  /**
   * Kept from the constructor argument and passed on to GraphTreePanel when the tree is built.
   */
  private IBillViewerMgr viewerMgr;

  /**
   * Starts null and is created later in the constructor; it appears on the toolbar only in run
   * mode, and its toggling is handled by AutoRefreshListener.
   */
  JCheckBox autoRefreshBox;

  /**
   * Shown only in run mode, beside a label giving the unit as seconds; the constructor fills it
   * with 10.
   */
  JTextField periodField;

  /**
   * The constructor never creates this java.util.Timer, so it is null until something assigns it;
   * a java.util.Timer runs its tasks on its own background thread, not on the Swing event thread.
   */
  Timer refreshTimer;

  /**
   * mode picks the layout, 1 for design and 0 for run, and is stored in the static
   * GeometryUtil.currentRow only when that slot is free (-1); env and bookmark also go into
   * GeometryUtil statics. Throws BKError when a run or design panel already holds the slot.
   * Expects mode 0 or 1: with any other value neither mode block creates a zoom control, and the
   * setHost call near the end throws a NullPointerException.
   */
  public PlanModelPanel(final Env env, final IBillViewerMgr viewerMgr, final int mode, final BillMetaLinkedTable bookmark) {
    this.leftSplit = new JBillSplitPane(0, new BillSplitDistance(true, 300, 1.0), null);
    this.mainSplit = new JBillSplitPane(1, new BillSplitDistance(true, 220, 1.0), null);
    this.leftPanel = new JPanel();
    this.templatePanel = new JPanel();
    this.rightPanel = new JPanel();
    this.modelScroll = new JScrollPane();
    this.templateScroll = new JScrollPane();
    this.drawPanel = new JPanel();
    this.mainToolBar = new BillFormToolBar();
    this.graphToolBar = new JToolBar();
    this.templateToolBar = new JToolBar(SwingConstants.VERTICAL);
    this.modelToolBar = new JToolBar();
    this.shapeToolBar = new JToolBar(SwingConstants.VERTICAL);
    this.toolGroup = new ButtonGroup();
    this.clipboard = new ArrayList();
    this.drawCanvas = new BillTabbedPane(this.mainToolBar);
    this.centerPanel = new JPanel();
    this.toolPanel = new TreeSearchPanel();
    this.propertyScroll = new JScrollPane();
    this.dependencyTree=null;
    this.autoRefreshBox = null;
    this.periodField = null;
    // Must be set before the template query below, which passes GeometryUtil.env to the database
    // call; being static, it also replaces the environment seen by every other reader in the
    // package.
    GeometryUtil.env = env;
    this.viewerMgr = viewerMgr;
    // Single-instance guard: -1 means no panel is open. The error texts ask the user to close the
    // open run screen (0) or design screen (1) first; only the two-argument doPostCloseOperation
    // sets the slot back to -1.
    if (GeometryUtil.currentRow == -1) {
      GeometryUtil.currentRow = mode;
    } else if (GeometryUtil.currentRow == 0) {
      throw new BKError("运行状态错误,请先关闭运行界面");
    }else if (GeometryUtil.currentRow == 1){
      throw new BKError("运行状态错误,请先关闭设计界面");
    }
    // Read back by getCaption and getMetaKey, so those report the bookmark of the most recently
    // constructed panel.
    GeometryUtil.linkedTable = bookmark;
    // Reset here because the template loop below uses it as the running count of template buttons
    // when sizing the grid.
    GeometryUtil.counter = 0;
    // The tree is built and initialised before its component is placed in modelScroll further
    // down, and it receives the toolbar, clipboard, tree scroll pane and tab pane that this panel
    // keeps using too.
    this.dependencyTree = new GraphTreePanel(this.viewerMgr, this.mainToolBar, this.clipboard, this.modelScroll, this.drawCanvas);
    this.dependencyTree.initTree();
    this.sidePanel = new SidePanel();
    this.setLayout(new BorderLayout());
    // mainSplit divides the tree side from rightPanel; leftSplit then nests leftPanel with the
    // template panel, the latter only in design mode.
    this.add(this.mainSplit, "Center");
    this.mainSplit.setFirstComponent(this.leftSplit);
    this.mainSplit.setSecondComponent(this.rightPanel);
    this.mainSplit.setResizable(true);
    this.mainSplit.setDividerSpan(5);
    this.mainSplit.setOneTouchExpandable(true);
    this.leftSplit.setFirstComponent(this.leftPanel);
    this.leftSplit.setResizable(true);
    this.leftPanel.setLayout(new BorderLayout());
    this.leftPanel.add(this.toolPanel, "North");
    this.leftPanel.add(this.centerPanel, "Center");
    this.centerPanel.setLayout(new BorderLayout());
    // Design layout: the template panel becomes leftSplit's second part and graphToolBar sits
    // above the tree; in run mode leftSplit keeps only leftPanel and these toolbars stay out of
    // the layout.
    if (GeometryUtil.currentRow == 1) {
      this.leftSplit.setSecondComponent(this.templatePanel);
      this.centerPanel.add(this.graphToolBar, "North");
      this.templatePanel.setLayout(new BorderLayout());
      this.templatePanel.add(this.templateScroll, "Center");
      this.templatePanel.add(this.modelToolBar, "South");
      this.templatePanel.add(this.shapeToolBar, "North");
      this.shapeToolBar.setFloatable(false);
      this.shapeToolBar.setBorder(new TitledBorder("基本绘图工具"));
      // Six cells, of which the line, rect, oval, text and polygon buttons added later fill five.
      this.shapeToolBar.setLayout(new GridLayout(3, 2));
      this.modelToolBar.setBorder(new TitledBorder(""));
      this.modelToolBar.setFloatable(false);
      final JPanel panel = new JPanel();
      this.templateScroll.setBorder(new TitledBorder("多边形模板"));
      this.templateScroll.setViewportView(panel);
      panel.setLayout(new BorderLayout());
      panel.add(this.templateToolBar, "North");
      this.templateToolBar.setFloatable(false);
      // Each PLAN_models row, in order of its no column, becomes a toggle button named after the
      // row's name. On SQLException the stack trace is printed and construction carries on,
      // keeping whatever buttons were added before the failure.
      try {
        final String sqlString = "select name from PLAN_models order by no ";
        final BKRowSet rs = BillMidLib.MBillContext_DBQuery(sqlString, GeometryUtil.env);
        rs.bkFirst();
        while (!rs.bkIsAfterLast()) {
          final ImageIcon mIcon = ImageLoader.getResourceImage("polygon.png");
          final JToggleButton templateButton = new JToggleButton(rs.bkGetString("name"), mIcon);
          templateButton.setOpaque(false);
          // Joining toolGroup makes each template button mutually exclusive with the select and
          // shape tools, so picking a template deselects the current tool.
          this.toolGroup.add(templateButton);
          ++GeometryUtil.counter;
          // Row count for two columns, rounded up: counter 1 or 2 gives 1 row, 3 or 4 gives 2, 5
          // gives 3. The layout is replaced on every button, so the grid always matches the count
          // so far.
          final int rows = (GeometryUtil.counter - 1) /2 +1;
          this.templateToolBar.setLayout(new GridLayout(rows, 2));
          this.templateToolBar.add(templateButton);
          templateButton.addMouseListener(new ButtonMenuMouseListener(this, templateButton));
          templateButton.addActionListener(new PlanModeListener4(this));
          rs.bkNext();
        }
        // Hiding and showing the bar again makes Swing revalidate and repaint it after its layout
        // was swapped repeatedly inside the loop.
        this.templateToolBar.setVisible(false);
        this.templateToolBar.setVisible(true);
      } catch (SQLException ex) {
        ex.printStackTrace();
      }
    }
    // The line button goes into shapeToolBar in both modes, but that bar is placed in the layout
    // only in design mode, so in run mode it never shows.
    this.lineIcon = ImageLoader.getResourceImage("line.png");
    this.lineButton = new JToggleButton("直线(L)", this.lineIcon);
    this.lineButton.setOpaque(false);
    this.lineButton.setMnemonic('L');
    this.lineButton.setToolTipText("Alt_L");
    this.shapeToolBar.add(this.lineButton);
    this.toolGroup.add(this.lineButton);
    this.lineButton.addActionListener(new PlanModeListener7(this));
    this.curveIcon = ImageLoader.getResourceImage("curve.png");
    this.curveButton = new JToggleButton("曲线(C)", this.curveIcon);
    this.curveButton.setMnemonic('C');
    this.curveButton.setToolTipText("Alt_C");
    this.curveButton.setOpaque(false);
    this.toolGroup.add(this.curveButton);
    this.curveButton.addActionListener(new PlanModeListener6(this));
    this.polygonIcon = ImageLoader.getResourceImage("polygon.png");
    this.polygonButton = new JToggleButton("多边形(P)", this.polygonIcon);
    this.polygonButton.setMnemonic('P');
    this.polygonButton.setToolTipText("Alt_P");
    this.polygonButton.setOpaque(false);
    this.toolGroup.add(this.polygonButton);
    this.polygonButton.addActionListener(new PlanModeListener5(this));
    this.modelAddIcon = ImageLoader.getResourceImage("modeladd.png");
    this.addModelButton = new JButton("新增模板(N)", this.modelAddIcon);
    this.addModelButton.setMnemonic('N');
    this.addModelButton.setToolTipText("Alt_N");
    this.addModelButton.setOpaque(false);
    this.modelToolBar.add(this.addModelButton);
    this.addModelButton.addActionListener(new ShowDialogListener(this));
    this.modelDeleteIcon = ImageLoader.getResourceImage("modeldelet.png");
    this.deleteModelButton = new JButton("删除模板(M)", this.modelDeleteIcon);
    this.deleteModelButton.setMnemonic('M');
    this.deleteModelButton.setToolTipText("Alt_M");
    this.deleteModelButton.setOpaque(false);
    this.modelToolBar.add(this.deleteModelButton);
    this.deleteModelButton.addActionListener(new TemplateDeleteListener(this));
    this.graphToolBar.setBorder(new TitledBorder(""));
    this.graphToolBar.setFloatable(false);
    this.graphAddIcon = ImageLoader.getResourceImage("graphadd.png");
    this.addGraphButton = new JButton("新增图(A)", this.graphAddIcon);
    this.addGraphButton.setMnemonic('A');
    this.addGraphButton.setToolTipText("Alt_A");
    this.addGraphButton.setOpaque(false);
    this.graphToolBar.add(this.addGraphButton);
    this.addGraphButton.addActionListener(new OpenSelectedNodeListener(this));
    this.graphDeleteIcon = ImageLoader.getResourceImage("graphdelete.png");
    this.deleteGraphButton = new JButton("删除图(D)", this.graphDeleteIcon);
    this.deleteGraphButton.setMnemonic('D');
    this.deleteGraphButton.setToolTipText("Alt_D");
    this.deleteGraphButton.setOpaque(false);
    this.graphToolBar.add(this.deleteGraphButton);
    this.deleteGraphButton.addActionListener(new OpenEditDialogListener(this));
    // The tree component becomes the scroll view; graphToolBar sits above it only when the design
    // block added it.
    this.centerPanel.add(this.modelScroll, "Center");
    this.modelScroll.setBorder(new TitledBorder(""));
    this.modelScroll.setViewportView(this.dependencyTree.getTreeComponent());
    // rightPanel stacks the side panel on top of drawPanel, which takes the remaining space.
    this.rightPanel.setLayout(new BorderLayout());
    this.rightPanel.add(this.sidePanel, "North");
    this.rightPanel.add(this.drawPanel, "Center");
    this.drawPanel.setLayout(new BorderLayout());
    // The toolbar's component sits at the top of the drawing area in both modes; which buttons it
    // holds is decided by the mode blocks further down.
    this.drawPanel.add(this.mainToolBar.toComponent(), "North");
    this.mainToolBar.setBorder(new TitledBorder(""));
    this.mainToolBar.setFloatable(false);
    this.mainToolBar.setRollover(true);
    this.upIcon = ImageLoader.getResourceImage("up.png");
    this.upButton = new JButton("上一级(U)", this.upIcon);
    this.upButton.setToolTipText("Alt_U");
    this.upButton.setMnemonic('U');
    this.upButton.setOpaque(false);
    this.upButton.addActionListener(new GoToParentGraphListener(this));

    // Fixed 15 by 25 size keeps the vertical separator from stretching or collapsing in the
    // toolbar; only one of the two mode blocks adds it.
    final JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
    separator.setPreferredSize(new Dimension(15, 25));
    separator.setMaximumSize(new Dimension(15, 25));
    separator.setMinimumSize(new Dimension(15, 25));
    this.selectIcon = ImageLoader.getResourceImage("select.png");
    this.selectButton = new JToggleButton("选择", this.selectIcon);
    this.toolGroup.add(this.selectButton);
    this.selectButton.setOpaque(false);
    // Select starts as the active tool of the group, and this panel becomes its key listener,
    // which is where all keyboard editing enters.
    this.selectButton.setSelected(true);
    this.selectButton.addKeyListener(this);
    this.selectButton.addActionListener(new ShapeModeZeroListener(this));
    this.saveIcon = ImageLoader.getResourceImage("save.png");
    this.saveButton = new JButton("保存(S)", this.saveIcon);
    this.saveButton.setMnemonic('S');
    this.saveButton.setToolTipText("Alt_S");
    this.saveButton.setOpaque(false);
    this.saveButton.addActionListener(new FinishEditListener(this));
    this.copyIcon = ImageLoader.getResourceImage("copy.png");
    this.copyButton = new JButton("复制", this.copyIcon);
    this.copyButton.setToolTipText("Ctrl_C");
    this.copyButton.setOpaque(false);
    this.copyButton.addActionListener(new ShapePasteListener(this));
    this.pasteIcon = ImageLoader.getResourceImage("paste.png");
    this.pasteButton = new JButton("粘贴", this.pasteIcon);
    this.pasteButton.setToolTipText("Ctrl_V");
    this.pasteButton.setOpaque(false);
    this.pasteButton.addActionListener(new LoadShapesListener(this));
    this.deleteIcon = ImageLoader.getResourceImage("delete.png");
    this.deleteButton = new JButton("删除", this.deleteIcon);
    this.deleteButton.setToolTipText("Delete");
    this.deleteButton.setOpaque(false);
    this.deleteButton.addActionListener(new DeleteShapesListener(this));
    this.rectIcon = ImageLoader.getResourceImage("rect.png");
    this.rectButton = new JToggleButton("四边形(R)", this.rectIcon);
    this.rectButton.setMnemonic('R');
    this.rectButton.setToolTipText("Alt_R");
    this.rectButton.setOpaque(false);
    this.toolGroup.add(this.rectButton);
    this.rectButton.addActionListener(new ShapeModeOneListener(this));
    this.ovalIcon = ImageLoader.getResourceImage("oval.png");
    this.ovalButton = new JToggleButton("圆形(O)", this.ovalIcon);
    this.ovalButton.setMnemonic('O');
    this.ovalButton.setToolTipText("Alt_O");
    this.ovalButton.setOpaque(false);
    this.toolGroup.add(this.ovalButton);
    this.ovalButton.addActionListener(new ShapeModeTwoListener(this));
    this.textIcon = ImageLoader.getResourceImage("text.png");
    this.textButton = new JToggleButton("文本标签(T)", this.textIcon);
    this.textButton.setMnemonic('T');
    this.textButton.setToolTipText("Alt_T");
    this.textButton.setOpaque(false);
    this.toolGroup.add(this.textButton);
    this.textButton.addActionListener(new ShapeModeThreeListener(this));
    final JSeparator toolSeparator = new JSeparator(SwingConstants.VERTICAL);
    toolSeparator.setPreferredSize(new Dimension(15, 25));
    toolSeparator.setMaximumSize(new Dimension(15, 25));
    toolSeparator.setMinimumSize(new Dimension(15, 25));
    this.batchCreateIcon = ImageLoader.getResourceImage("batchset.png");
    this.batchCreateButton = new JButton("批量创建(B)", this.batchCreateIcon);
    this.batchCreateButton.setMnemonic('B');
    this.batchCreateButton.setToolTipText("Alt_B");
    this.batchCreateButton.setOpaque(false);
    this.batchCreateButton.addActionListener(new SelectionDialogListener(this));

    this.refreshIcon = ImageLoader.getResourceImage("renovate.png");
    this.refreshButton = new JButton("刷新(R)", this.refreshIcon);
    this.refreshButton.setMnemonic('R');
    this.refreshButton.setToolTipText("Alt_R");
    this.refreshButton.setOpaque(false);
    this.refreshButton.addActionListener(new OwnerRefreshListener(this));
    this.fullScreenIcon = ImageLoader.getResourceImage("fullscreen.png");
    this.fullScreenButton = new JButton("全屏(F)", this.fullScreenIcon);
    this.fullScreenButton.setMnemonic('F');
    this.fullScreenButton.setToolTipText("Alt_F");
    this.fullScreenButton.setOpaque(false);
    this.fullScreenButton.addActionListener(new FullScreenDialogListener(this));
    this.autoRefreshBox = new JCheckBox("自动刷新");
    this.autoRefreshBox.setOpaque(false);
    this.autoRefreshBox.addActionListener(new AutoRefreshListener(this));
    this.periodField = new JTextField();
    this.periodField.setOpaque(false);
    // The document is set before the text because setDocument swaps the whole model, so any text
    // set earlier would be lost; this way the default 10 is entered through NumericOnlyDocument.
    this.periodField.setDocument(new NumericOnlyDocument());
    this.periodField.setText("10");
    this.periodField.setMaximumSize(new Dimension(50, 20));
    this.periodField.setBackground(Color.white);
    final JLabel periodLabel = new JLabel("周期(秒)：", SwingConstants.RIGHT);
    // Design toolbar order matters: keyPressed and confirmSaveAndReset reach items by position,
    // and in this add order index 3 is saveButton and index 5 is pasteButton (up 0, separator 1,
    // select 2, save 3, copy 4, paste 5, delete 6). Inserting or moving an earlier item changes
    // which button those lookups enable.
    if (GeometryUtil.currentRow == 1) {
      this.mainToolBar.add(this.upButton);
      this.mainToolBar.add(separator);
      this.mainToolBar.add(this.selectButton);
      this.mainToolBar.add(this.saveButton);
      this.mainToolBar.add(this.copyButton);
      this.mainToolBar.add(this.pasteButton);
      this.mainToolBar.add(this.deleteButton);
      this.zoomIcon = ImageLoader.getResourceImage("zoom.png");
      // In design mode the zoom control gets the 缩放 label with an icon, and its main button starts
      // disabled.
      this.zoomControl = new ZoomToolbarButton(this.mainToolBar, "缩放", this.zoomIcon, this.selectButton);
      this.zoomControl.mainButton.setEnabled(false);
      this.mainToolBar.add(toolSeparator);
      this.shapeToolBar.add(this.rectButton);
      this.shapeToolBar.add(this.ovalButton);
      this.shapeToolBar.add(this.textButton);
      this.shapeToolBar.add(this.polygonButton);
      this.mainToolBar.add(this.batchCreateButton);
      this.mainToolBar.add(this.refreshButton);
      this.mainToolBar.add(this.fullScreenButton);
    }
    // Run toolbar: navigation, refresh and full screen, then the auto refresh box and period
    // field; the zoom control here shows its percentage as text, which confirmSaveAndReset puts
    // back to 100%.
    if (GeometryUtil.currentRow == 0) {
      this.mainToolBar.add(this.upButton); 
      this.zoomControl = new ZoomToolbarButton(this.mainToolBar, "100%", null, this.selectButton);
      this.mainToolBar.add(this.refreshButton);
      this.mainToolBar.add(this.fullScreenButton);
      this.mainToolBar.addSeparator();
      this.mainToolBar.add(this.autoRefreshBox);
      this.mainToolBar.add(separator);
      this.mainToolBar.add(periodLabel);
      this.mainToolBar.add(this.periodField);
    }
    // Runs after both mode blocks, so the tree receives whichever zoom control was created, or
    // null if mode was neither 0 nor 1.
    this.dependencyTree.setZoomControl(this.zoomControl);
    // drawPanel's centre gets the property view in run mode and the tab pane in design mode; only
    // one of the two is added.
    if (GeometryUtil.currentRow == 0) {
      this.drawPanel.add(this.propertyScroll, "Center");
      this.propertyScroll.setBorder(new TitledBorder(""));
    }
    if (GeometryUtil.currentRow == 1) {
      this.drawPanel.add(this.drawCanvas, "Center");
    }
    // Cross wiring: the search panel, tree, side panel and tab pane are given their references to
    // each other and to the select button before loadTree runs.
    this.toolPanel.treeView = this.dependencyTree;
    this.toolPanel.focusTarget = this.selectButton;
    this.dependencyTree.setSelectButton(this.selectButton);
    this.dependencyTree.setSidePanel(this.sidePanel);
    this.dependencyTree.setPropertyScroll(this.propertyScroll);
    if (GeometryUtil.currentRow == 1) {
      this.drawCanvas.ownerPane = this.dependencyTree;
    }
    this.dependencyTree.loadTree();
    this.sidePanel.treeView = this.dependencyTree;
    // Called after loadTree, so the zoom control is bound to whichever canvas the tree exposes
    // once loading is done.
    this.zoomControl.setHost(this.dependencyTree.getCanvas());
    // Edit buttons start disabled; keyPressed later turns on the save and paste items by their
    // toolbar positions.
    this.copyButton.setEnabled(false);
    this.saveButton.setEnabled(false);
    this.pasteButton.setEnabled(false);
    this.deleteButton.setEnabled(false);
  }

  /**
   * Reloads the current graph through GraphLoader, first asking whether to save when the canvas
   * saveEnabled flag is set in design mode; that flag is what keyPressed sets on delete and paste.
   * In run mode it also puts the canvas zoom back to 100 and the zoom label to 100%.
   */
  void confirmSaveAndReset() {
    // Only a request to the JVM to collect garbage; the JVM may ignore it.
    System.gc();
    if (this.dependencyTree.getCanvas().saveEnabled && GeometryUtil.currentRow == 1) {
      // Yes saves and then reloads. No reloads without saving. Cancel or closing the dialog
      // reloads nothing, but the selection and save flag below are still cleared.
      final int option = JOptionPane.showConfirmDialog(this, "图有修改,是否保存当前修改", "是否保存", JOptionPane.YES_NO_CANCEL_OPTION);
      if (option == JOptionPane.YES_OPTION) {
        GraphLoader.saveGraph(this.dependencyTree.getCanvas().shapes, this.dependencyTree.getCanvas());
        GraphLoader.loadGraph(this.dependencyTree.getCanvas(), this.dependencyTree.getCanvas().shapes, this.dependencyTree.getCanvas().graphName);
      } else if (option == JOptionPane.NO_OPTION) {
        GraphLoader.loadGraph(this.dependencyTree.getCanvas(), this.dependencyTree.getCanvas().shapes, this.dependencyTree.getCanvas().graphName);
      }
      // Index 3 used below is saveButton in the design toolbar order the constructor builds, so
      // the save item goes dark along with the flag.
      this.dependencyTree.getCanvas().selectedShapes.clear();
      this.dependencyTree.getCanvas().setSaveEnabled(false);
      this.mainToolBar.getComponent(3).setEnabled(false);
    }
    else {
      // No unsaved changes, or run mode: reload straight away without asking.
      GraphLoader.loadGraph(this.dependencyTree.getCanvas(), this.dependencyTree.getCanvas().shapes, this.dependencyTree.getCanvas().graphName);
    }
    if (GeometryUtil.currentRow == 0) {
      this.dependencyTree.getCanvas().zoomProp = 100;
      this.zoomControl.mainButton.setText("100%");
    }
  }

  /**
   * Edits the design canvas from the keyboard, for events whose source is selectButton in design
   * mode only. The key checks are separate ifs, so one event is tested against every branch in
   * turn. Modifier checks stop Ctrl+A and the Alt mnemonics on A, D and S from also nudging
   * shapes.
   */
  public final void keyPressed(final KeyEvent e) {
    if (e.getSource() == this.selectButton && GeometryUtil.currentRow == 1) {
      // These are the canvas's own lists, not copies, so every change below acts on the canvas
      // directly.
      final ArrayList selectedShapes = this.dependencyTree.getCanvas().selectedShapes;
      final ArrayList shapes = this.dependencyTree.getCanvas().shapes;
      final PlanDiagramPanel canvas = this.dependencyTree.getCanvas();
      // Nudges move both corners by one unit so the size is kept: a shape with startX 40 and endX
      // 90 becomes 39 and 89 on A. A and W decrease x and y, D and S increase them; a repaint
      // follows any key while something is selected.
      if (selectedShapes.size() != 0) {
        if (e.getKeyCode() == KeyEvent.VK_A && !e.isControlDown() && !e.isAltDown()) {
          for (int shape = 0; shape < selectedShapes.size(); ++shape) {
            --((BaseShape) selectedShapes.get(shape)).startX;
            --((BaseShape) selectedShapes.get(shape)).endX;
          }
        }
        if (e.getKeyCode() == KeyEvent.VK_D && !e.isControlDown() && !e.isAltDown()) {
          for (int shape = 0; shape < selectedShapes.size(); ++shape) {
            ++((BaseShape) selectedShapes.get(shape)).startX;
            ++((BaseShape) selectedShapes.get(shape)).endX;
          }
        }
        if (e.getKeyCode() == KeyEvent.VK_W && !e.isControlDown() && !e.isAltDown()) {
          for (int shape = 0; shape < selectedShapes.size(); ++shape) {
            --((BaseShape) selectedShapes.get(shape)).startY;
            --((BaseShape) selectedShapes.get(shape)).endY;
          }
        }
        if (e.getKeyCode() == KeyEvent.VK_S && !e.isControlDown() && !e.isAltDown()) {
          for (int shape = 0; shape < selectedShapes.size(); ++shape) {
            ++((BaseShape) selectedShapes.get(shape)).startY;
            ++((BaseShape) selectedShapes.get(shape)).endY;
          }
        }
        canvas.repaint();
      }
      // Clears the select flag on the old selection first, then marks every shape and rebuilds
      // selectedShapes from shapes, so the list ends holding exactly the canvas shapes in drawing
      // order with none twice.
      if (e.getKeyCode() == KeyEvent.VK_A && e.isControlDown()) {
        for (int shape = 0; shape < selectedShapes.size(); ++shape) {
          ((BaseShape) selectedShapes.get(shape)).setselect(false);
          canvas.repaint();
        }
        selectedShapes.clear();
        for (int shape = 0; shape < shapes.size(); ++shape) {
          ((BaseShape) shapes.get(shape)).setselect(true);
          selectedShapes.add((BaseShape) shapes.get(shape));
          canvas.repaint();
        }
      }
      // Removes every selected shape from shapes and marks the canvas as changed, turning on the
      // save item at toolbar index 3; the flag and item are set even when the selection is empty.
      if (e.getKeyCode() == KeyEvent.VK_DELETE) {
        shapes.removeAll(selectedShapes);
        selectedShapes.clear();
        canvas.setSaveEnabled(true);
        this.mainToolBar.getComponent(3).setEnabled(true);
        canvas.repaint();
      }
      // Replaces the clipboard with fresh copies of the selected shapes, chosen by gettype(). The
      // == tests compare references, so they match only when gettype returns these same string
      // literals, which Java interns; shapes of any other type are not copied.
      if (e.getKeyCode() == KeyEvent.VK_C && e.isControlDown()) {
        this.clipboard.clear();
        for (int shape = 0; shape < selectedShapes.size(); ++shape) {
          BaseShape newShape;
          // Rectangles are copied at the same position with end set to start plus width or height,
          // so size is kept: startX 20 and width 30 give endX 50. A locked copy gets description
          // set to its mode value followed by %.
          if (((BaseShape) selectedShapes.get(shape)).gettype() == "四边形") {
            newShape = new RectShape(((BaseShape) selectedShapes.get(shape)).borderColor, ((BaseShape) selectedShapes.get(shape)).fillColor, ((BaseShape) selectedShapes.get(shape)).borderColor, ((BaseShape) selectedShapes.get(shape)).stroke, ((BaseShape) selectedShapes.get(shape)).startX, ((BaseShape) selectedShapes.get(shape)).startY);
            newShape.endX = newShape.startX + ((BaseShape) selectedShapes.get(shape)).getWidth();
            newShape.endY = newShape.startY + ((BaseShape) selectedShapes.get(shape)).getHeight();
            newShape.font = ((BaseShape) selectedShapes.get(shape)).font;
            newShape.lineColor = ((BaseShape) selectedShapes.get(shape)).lineColor;
            newShape.minX = ((BaseShape) selectedShapes.get(shape)).minX;
            newShape.minY = ((BaseShape) selectedShapes.get(shape)).minY;
            newShape.setText(((BaseShape) selectedShapes.get(shape)).text);
            newShape.alias = ((BaseShape) selectedShapes.get(shape)).alias;
            if (((BaseShape) selectedShapes.get(shape)).hidden) {
              newShape.hideWithMode(true, ((BaseShape) selectedShapes.get(shape)).mode);
              newShape.textColor = ((BaseShape) selectedShapes.get(shape)).textColor;
            } else {
              newShape.unhide(false);
            }
            if (((BaseShape) selectedShapes.get(shape)).locked) {
              newShape.setLocked(true);
              newShape.description = newShape.mode + "%";
            } else {
              newShape.setLocked(false);
            }
            this.clipboard.add(newShape);
          } else if (((BaseShape) selectedShapes.get(shape)).gettype() == "圆形") {
            // Same field-by-field copy as the rectangle branch, with CircleShape as the class.
            newShape = new CircleShape(((BaseShape) selectedShapes.get(shape)).borderColor, ((BaseShape) selectedShapes.get(shape)).fillColor, ((BaseShape) selectedShapes.get(shape)).borderColor, ((BaseShape) selectedShapes.get(shape)).stroke, ((BaseShape) selectedShapes.get(shape)).startX, ((BaseShape) selectedShapes.get(shape)).startY);
            newShape.endX = newShape.startX + ((BaseShape) selectedShapes.get(shape)).getWidth();
            newShape.endY = newShape.startY + ((BaseShape) selectedShapes.get(shape)).getHeight();
            newShape.font = ((BaseShape) selectedShapes.get(shape)).font;
            newShape.lineColor = ((BaseShape) selectedShapes.get(shape)).lineColor;
            newShape.minX = ((BaseShape) selectedShapes.get(shape)).minX;
            newShape.minY = ((BaseShape) selectedShapes.get(shape)).minY;
            newShape.setText(((BaseShape) selectedShapes.get(shape)).text);
            newShape.alias = ((BaseShape) selectedShapes.get(shape)).alias;
            if (((BaseShape) selectedShapes.get(shape)).hidden) {
              newShape.hideWithMode(true, ((BaseShape) selectedShapes.get(shape)).mode);
              newShape.textColor = ((BaseShape) selectedShapes.get(shape)).textColor;
            } else {
              newShape.unhide(false);
            }
            if (((BaseShape) selectedShapes.get(shape)).locked) {
              newShape.setLocked(true);
              newShape.description = newShape.mode + "%";
            } else {
              newShape.setLocked(false);
            }
            this.clipboard.add(newShape);
          } else if (((BaseShape) selectedShapes.get(shape)).gettype() == "文本标签") {
            // Text labels carry geometry, font, line colour, text and hidden state, but not minX,
            // minY, alias or locked state, and a visible source leaves the copy's hidden state as
            // TextLabelShape's constructor set it.
            newShape = new TextLabelShape(((BaseShape) selectedShapes.get(shape)).borderColor, ((BaseShape) selectedShapes.get(shape)).fillColor, ((BaseShape) selectedShapes.get(shape)).borderColor, ((BaseShape) selectedShapes.get(shape)).stroke, ((BaseShape) selectedShapes.get(shape)).startX, ((BaseShape) selectedShapes.get(shape)).startY);
            newShape.endX = newShape.startX + ((BaseShape) selectedShapes.get(shape)).getWidth();
            newShape.endY = newShape.startY + ((BaseShape) selectedShapes.get(shape)).getHeight();
            newShape.font = ((BaseShape) selectedShapes.get(shape)).font;
            newShape.lineColor = ((BaseShape) selectedShapes.get(shape)).lineColor;
            newShape.setText(((BaseShape) selectedShapes.get(shape)).text);
            if (((BaseShape) selectedShapes.get(shape)).hidden) {
              newShape.hideWithMode(true, ((BaseShape) selectedShapes.get(shape)).mode);
              newShape.textColor = ((BaseShape) selectedShapes.get(shape)).textColor;
            }
            this.clipboard.add(newShape);
          } else if (((BaseShape) selectedShapes.get(shape)).gettype() == "模板多边形") {
            // A new element, so later edits of the source don't reach the clipboard. Paste reads the
            // last painted points, which the source's next paint replaces.
            newShape = new TemplatePolygonElement(((TemplatePolygonElement) selectedShapes.get(shape)).borderColor, ((TemplatePolygonElement) selectedShapes.get(shape)).fillColor, ((TemplatePolygonElement) selectedShapes.get(shape)).lineColor, ((TemplatePolygonElement) selectedShapes.get(shape)).stroke, ((TemplatePolygonElement) selectedShapes.get(shape)).startX, ((TemplatePolygonElement) selectedShapes.get(shape)).startY, ((TemplatePolygonElement) selectedShapes.get(shape)).bottomRight.x - ((TemplatePolygonElement) selectedShapes.get(shape)).topLeft.x, ((TemplatePolygonElement) selectedShapes.get(shape)).bottomRight.y - ((TemplatePolygonElement) selectedShapes.get(shape)).topLeft.y, (Vector) GeometryUtil.collectOffsets((TemplatePolygonElement) selectedShapes.get(shape)).get(0), (Vector) GeometryUtil.collectOffsets((TemplatePolygonElement) selectedShapes.get(shape)).get(1), ((TemplatePolygonElement) selectedShapes.get(shape)).shapeKinds, ((TemplatePolygonElement) selectedShapes.get(shape)).labelAligns);
            ((TemplatePolygonElement) newShape).screenXs = ((TemplatePolygonElement) selectedShapes.get(shape)).screenXs;
            ((TemplatePolygonElement) newShape).screenYs = ((TemplatePolygonElement) selectedShapes.get(shape)).screenYs;
            ((TemplatePolygonElement) newShape).topLeft = ((TemplatePolygonElement) selectedShapes.get(shape)).topLeft;
            ((TemplatePolygonElement) newShape).bottomRight = ((TemplatePolygonElement) selectedShapes.get(shape)).bottomRight;
            ((TemplatePolygonElement) newShape).startX = ((TemplatePolygonElement) selectedShapes.get(shape)).startX;
            ((TemplatePolygonElement) newShape).startY = ((TemplatePolygonElement) selectedShapes.get(shape)).startY;
            ((TemplatePolygonElement) newShape).handleIndex = ((TemplatePolygonElement) selectedShapes.get(shape)).handleIndex;
            ((TemplatePolygonElement) newShape).font = ((BaseShape) selectedShapes.get(shape)).font;
            ((TemplatePolygonElement) newShape).lineColor = ((BaseShape) selectedShapes.get(shape)).lineColor;
            ((TemplatePolygonElement) newShape).minX = ((BaseShape) selectedShapes.get(shape)).minX;
            ((TemplatePolygonElement) newShape).minY = ((BaseShape) selectedShapes.get(shape)).minY;
            ((TemplatePolygonElement) newShape).setText(((BaseShape) selectedShapes.get(shape)).text);
            // In this branch the size is passed as bottomRight minus topLeft, and
            // GeometryUtil.collectOffsets is called twice, taking element 0 and element 1 of its
            // result as the two offset Vectors. topLeft, bottomRight and the screen arrays are
            // assigned by reference, so the copy shares those objects with the source.
            newShape.alias = ((BaseShape) selectedShapes.get(shape)).alias;
            if (((BaseShape) selectedShapes.get(shape)).hidden) {
              ((TemplatePolygonElement) newShape).hideWithMode(true, ((BaseShape) selectedShapes.get(shape)).mode);
              ((TemplatePolygonElement) newShape).textColor = ((BaseShape) selectedShapes.get(shape)).textColor;
            } else {
              ((TemplatePolygonElement) newShape).unhide(false);
            }
            if (((BaseShape) selectedShapes.get(shape)).locked) {
              ((TemplatePolygonElement) newShape).setLocked(true);
              newShape.description = ((TemplatePolygonElement) newShape).mode + "%";
            } else {
              ((TemplatePolygonElement) newShape).setLocked(false);
            }
            this.clipboard.add(newShape);
          } else if (((BaseShape) selectedShapes.get(shape)).gettype() == "多边形") {
            // Polygon vertices are stored relative to startX and startY: screen x values 110, 150,
            // 130 with startX 100 give 10, 50, 30. The copy starts unrotated, takes handleIndex as
            // -2 minus the current shape count (5 shapes give -7), and then shares the source's
            // screenPolygon object.
            final int[] Xpoints = ((PolygonShape) selectedShapes.get(shape)).screenPolygon.xpoints;
            final int[] Ypoints = ((PolygonShape) selectedShapes.get(shape)).screenPolygon.ypoints;
            final int[] X_subPoints = new int[Xpoints.length];
            final int[] Y_subPoints = new int[Ypoints.length];
            for (int j = 0; j < Xpoints.length; ++j) {
              X_subPoints[j] = Xpoints[j] - ((PolygonShape) selectedShapes.get(shape)).startX;
              Y_subPoints[j] = Ypoints[j] - ((PolygonShape) selectedShapes.get(shape)).startY;
            }
            newShape = new PolygonShape(((BaseShape) selectedShapes.get(shape)).borderColor, ((BaseShape) selectedShapes.get(shape)).fillColor, ((BaseShape) selectedShapes.get(shape)).borderColor, ((BaseShape) selectedShapes.get(shape)).stroke, ((BaseShape) selectedShapes.get(shape)).startX, ((BaseShape) selectedShapes.get(shape)).startY, ((BaseShape) selectedShapes.get(shape)).getWidth(), ((BaseShape) selectedShapes.get(shape)).getHeight(), new Polygon(X_subPoints, Y_subPoints, X_subPoints.length), false);
            ((PolygonShape) newShape).rotation = 0.0;
            ((PolygonShape) newShape).handleIndex = -2 - this.dependencyTree.getCanvas().shapes.size();
            ((PolygonShape) newShape).screenPolygon = ((PolygonShape) selectedShapes.get(shape)).screenPolygon;
            ((PolygonShape) newShape).endX = ((PolygonShape) newShape).startX + ((BaseShape) selectedShapes.get(shape)).getWidth();
            ((PolygonShape) newShape).endY = ((PolygonShape) newShape).startY + ((BaseShape) selectedShapes.get(shape)).getHeight();
            ((PolygonShape) newShape).font = ((BaseShape) selectedShapes.get(shape)).font;
            ((PolygonShape) newShape).lineColor = ((BaseShape) selectedShapes.get(shape)).lineColor;
            ((PolygonShape) newShape).minX = ((BaseShape) selectedShapes.get(shape)).minX;
            ((PolygonShape) newShape).minY = ((BaseShape) selectedShapes.get(shape)).minY;
            ((PolygonShape) newShape).setText(((BaseShape) selectedShapes.get(shape)).text);
            newShape.alias = ((BaseShape) selectedShapes.get(shape)).alias;
            if (((BaseShape) selectedShapes.get(shape)).hidden) {
              ((PolygonShape) newShape).hideWithMode(true, ((BaseShape) selectedShapes.get(shape)).mode);
              ((PolygonShape) newShape).textColor = ((BaseShape) selectedShapes.get(shape)).textColor;
            } else {
              ((PolygonShape) newShape).unhide(false);
            }
            if (((BaseShape) selectedShapes.get(shape)).locked) {
              ((PolygonShape) newShape).setLocked(true);
              newShape.description = ((PolygonShape) newShape).mode + "%";
            } else {
              ((PolygonShape) newShape).setLocked(false);
            }
            this.clipboard.add(newShape);
          } else if (((BaseShape) selectedShapes.get(shape)).gettype() == "直线") {
            // Lines carry only their two endpoints, border colour and stroke; font, text and
            // hidden or locked state are not copied.
            newShape = new LineShape2(((BaseShape) selectedShapes.get(shape)).startX, ((BaseShape) selectedShapes.get(shape)).startY, ((BaseShape) selectedShapes.get(shape)).endX, ((BaseShape) selectedShapes.get(shape)).endY);
            newShape.borderColor = ((BaseShape) selectedShapes.get(shape)).borderColor;
            newShape.stroke = ((BaseShape) selectedShapes.get(shape)).stroke;
            this.clipboard.add(newShape);
          }
          // Checked after each selected shape, so the paste item (index 5 in the design order)
          // turns on once one shape is copied; if nothing copyable was selected it keeps its
          // current state.
          if (this.clipboard.size() != 0) {
            this.mainToolBar.getComponent(5).setEnabled(true);
          }
        }
      }
      // Adds a new shape per clipboard entry, built per type as in the copy branch, so pasting
      // twice gives two independent sets. Copies keep the clipboard coordinates, so they land
      // exactly where they were copied from and are not added to the selection; the save item and
      // repaint run even for an empty clipboard.
      if (e.getKeyCode() == KeyEvent.VK_V && e.isControlDown()) {
        for (int shape = 0; shape < this.clipboard.size(); ++shape) {
          BaseShape newShape;
          if (((BaseShape) this.clipboard.get(shape)).gettype() == "四边形") {
            newShape = new RectShape(((BaseShape) this.clipboard.get(shape)).borderColor, ((BaseShape) this.clipboard.get(shape)).fillColor, ((BaseShape) this.clipboard.get(shape)).borderColor, ((BaseShape) this.clipboard.get(shape)).stroke, ((BaseShape) this.clipboard.get(shape)).startX, ((BaseShape) this.clipboard.get(shape)).startY);
            newShape.endX = newShape.startX + ((BaseShape) this.clipboard.get(shape)).getWidth();
            newShape.endY = newShape.startY + ((BaseShape) this.clipboard.get(shape)).getHeight();
            newShape.font = ((BaseShape) this.clipboard.get(shape)).font;
            newShape.lineColor = ((BaseShape) this.clipboard.get(shape)).lineColor;
            newShape.minX = ((BaseShape) this.clipboard.get(shape)).minX;
            newShape.minY = ((BaseShape) this.clipboard.get(shape)).minY;
            newShape.setText(((BaseShape) this.clipboard.get(shape)).text);
            newShape.alias = ((BaseShape) this.clipboard.get(shape)).alias;
            if (((BaseShape) this.clipboard.get(shape)).hidden) {
              newShape.hideWithMode(true, ((BaseShape) this.clipboard.get(shape)).mode);
              newShape.textColor = ((BaseShape) this.clipboard.get(shape)).textColor;
            } else {
              newShape.unhide(false);
            }
            if (((BaseShape) this.clipboard.get(shape)).locked) {
              newShape.setLocked(true);
              newShape.description = newShape.mode + "%";
            } else {
              newShape.setLocked(false);
            }
            canvas.setSaveEnabled(true);
            shapes.add(newShape);
          } else if (((BaseShape) this.clipboard.get(shape)).gettype() == "圆形") {
            newShape = new CircleShape(((BaseShape) this.clipboard.get(shape)).borderColor, ((BaseShape) this.clipboard.get(shape)).fillColor, ((BaseShape) this.clipboard.get(shape)).borderColor, ((BaseShape) this.clipboard.get(shape)).stroke, ((BaseShape) this.clipboard.get(shape)).startX, ((BaseShape) this.clipboard.get(shape)).startY);
            newShape.endX = newShape.startX + ((BaseShape) this.clipboard.get(shape)).getWidth();
            newShape.endY = newShape.startY + ((BaseShape) this.clipboard.get(shape)).getHeight();
            newShape.font = ((BaseShape) this.clipboard.get(shape)).font;
            newShape.lineColor = ((BaseShape) this.clipboard.get(shape)).lineColor;
            newShape.minX = ((BaseShape) this.clipboard.get(shape)).minX;
            newShape.minY = ((BaseShape) this.clipboard.get(shape)).minY;
            newShape.setText(((BaseShape) this.clipboard.get(shape)).text);
            newShape.alias = ((BaseShape) this.clipboard.get(shape)).alias;
            if (((BaseShape) this.clipboard.get(shape)).hidden) {
              newShape.hideWithMode(true, ((BaseShape) this.clipboard.get(shape)).mode);
              newShape.textColor = ((BaseShape) this.clipboard.get(shape)).textColor;
            } else {
              newShape.unhide(false);
            }
            if (((BaseShape) this.clipboard.get(shape)).locked) {
              newShape.setLocked(true);
              newShape.description = newShape.mode + "%";
            } else {
              newShape.setLocked(false);
            }
            canvas.setSaveEnabled(true);
            shapes.add(newShape);
          } else if (((BaseShape) this.clipboard.get(shape)).gettype() == "文本标签") {
            newShape = new TextLabelShape(((BaseShape) this.clipboard.get(shape)).borderColor, ((BaseShape) this.clipboard.get(shape)).fillColor, ((BaseShape) this.clipboard.get(shape)).borderColor, ((BaseShape) this.clipboard.get(shape)).stroke, ((BaseShape) this.clipboard.get(shape)).startX, ((BaseShape) this.clipboard.get(shape)).startY);
            newShape.endX = newShape.startX + ((BaseShape) this.clipboard.get(shape)).getWidth();
            newShape.endY = newShape.startY + ((BaseShape) this.clipboard.get(shape)).getHeight();
            newShape.font = ((BaseShape) this.clipboard.get(shape)).font;
            newShape.lineColor = ((BaseShape) this.clipboard.get(shape)).lineColor;
            newShape.setText(((BaseShape) this.clipboard.get(shape)).text);
            if (((BaseShape) this.clipboard.get(shape)).hidden) {
              newShape.hideWithMode(true, ((BaseShape) this.clipboard.get(shape)).mode);
              newShape.textColor = ((BaseShape) this.clipboard.get(shape)).textColor;
            }
            canvas.setSaveEnabled(true);
            shapes.add(newShape);
          } else if (((BaseShape) this.clipboard.get(shape)).gettype() == "模板多边形") {
            // Unlike the copy branch, paste assigns no screenXs, screenYs, topLeft or bottomRight,
            // so the new element holds only what its constructor builds from the entry's size and
            // offsets.
            newShape = new TemplatePolygonElement(((TemplatePolygonElement) this.clipboard.get(shape)).borderColor, ((TemplatePolygonElement) this.clipboard.get(shape)).fillColor, ((TemplatePolygonElement) this.clipboard.get(shape)).lineColor, ((TemplatePolygonElement) this.clipboard.get(shape)).stroke, ((TemplatePolygonElement) this.clipboard.get(shape)).startX, ((TemplatePolygonElement) this.clipboard.get(shape)).startY, ((TemplatePolygonElement) this.clipboard.get(shape)).bottomRight.x - ((TemplatePolygonElement) this.clipboard.get(shape)).topLeft.x, ((TemplatePolygonElement) this.clipboard.get(shape)).bottomRight.y - ((TemplatePolygonElement) this.clipboard.get(shape)).topLeft.y, (Vector) GeometryUtil.collectOffsets((TemplatePolygonElement) this.clipboard.get(shape)).get(0), (Vector) GeometryUtil.collectOffsets((TemplatePolygonElement) this.clipboard.get(shape)).get(1), ((TemplatePolygonElement) this.clipboard.get(shape)).shapeKinds, ((TemplatePolygonElement) this.clipboard.get(shape)).labelAligns);
            ((TemplatePolygonElement) newShape).handleIndex = ((TemplatePolygonElement) this.clipboard.get(shape)).handleIndex;
            ((TemplatePolygonElement) newShape).font = ((BaseShape) this.clipboard.get(shape)).font;
            ((TemplatePolygonElement) newShape).lineColor = ((BaseShape) this.clipboard.get(shape)).lineColor;
            ((TemplatePolygonElement) newShape).minX = ((BaseShape) this.clipboard.get(shape)).minX;
            ((TemplatePolygonElement) newShape).minY = ((BaseShape) this.clipboard.get(shape)).minY;
            ((TemplatePolygonElement) newShape).setText(((BaseShape) this.clipboard.get(shape)).text);
            newShape.alias = ((BaseShape) this.clipboard.get(shape)).alias;
            if (((BaseShape) this.clipboard.get(shape)).hidden) {
              ((TemplatePolygonElement) newShape).hideWithMode(true, ((BaseShape) this.clipboard.get(shape)).mode);
              ((TemplatePolygonElement) newShape).textColor = ((BaseShape) this.clipboard.get(shape)).textColor;
            } else {
              ((TemplatePolygonElement) newShape).unhide(false);
            }
            if (((BaseShape) this.clipboard.get(shape)).locked) {
              ((TemplatePolygonElement) newShape).setLocked(true);
              newShape.description = ((TemplatePolygonElement) newShape).mode + "%";
            } else {
              ((TemplatePolygonElement) newShape).setLocked(false);
            }
            this.dependencyTree.getCanvas().setSaveEnabled(true);
            this.dependencyTree.getCanvas().shapes.add(newShape);
          } else if (((BaseShape) this.clipboard.get(shape)).gettype() == "多边形") {
            // handleIndex below uses the shape count before this shape is added, and every pasted
            // shape grows that count, so each polygon pasted in one go gets a smaller value than
            // the one before. screenPolygon is not shared here, unlike in the copy branch.
            final int[] Xpoints = ((PolygonShape) this.clipboard.get(shape)).screenPolygon.xpoints;
            final int[] Ypoints = ((PolygonShape) this.clipboard.get(shape)).screenPolygon.ypoints;
            final int[] X_subPoints = new int[Xpoints.length];
            final int[] Y_subPoints = new int[Ypoints.length];
            for (int j = 0; j < Xpoints.length; ++j) {
              X_subPoints[j] = Xpoints[j] - ((PolygonShape) this.clipboard.get(shape)).startX;
              Y_subPoints[j] = Ypoints[j] - ((PolygonShape) this.clipboard.get(shape)).startY;
            }
            newShape = new PolygonShape(((BaseShape) this.clipboard.get(shape)).borderColor, ((BaseShape) this.clipboard.get(shape)).fillColor, ((BaseShape) this.clipboard.get(shape)).borderColor, ((BaseShape) this.clipboard.get(shape)).stroke, ((BaseShape) this.clipboard.get(shape)).startX, ((BaseShape) this.clipboard.get(shape)).startY, ((BaseShape) this.clipboard.get(shape)).getWidth(), ((BaseShape) this.clipboard.get(shape)).getHeight(), new Polygon(X_subPoints, Y_subPoints, X_subPoints.length), false);
            ((PolygonShape) newShape).rotation = 0.0;
            ((PolygonShape) newShape).handleIndex = -2 - this.dependencyTree.getCanvas().shapes.size();
            ((PolygonShape) newShape).endX = ((PolygonShape) newShape).startX + ((BaseShape) this.clipboard.get(shape)).getWidth();
            ((PolygonShape) newShape).endY = ((PolygonShape) newShape).startY + ((BaseShape) this.clipboard.get(shape)).getHeight();
            ((PolygonShape) newShape).font = ((BaseShape) this.clipboard.get(shape)).font;
            ((PolygonShape) newShape).lineColor = ((BaseShape) this.clipboard.get(shape)).lineColor;
            ((PolygonShape) newShape).minX = ((BaseShape) this.clipboard.get(shape)).minX;
            ((PolygonShape) newShape).minY = ((BaseShape) this.clipboard.get(shape)).minY;
            ((PolygonShape) newShape).setText(((BaseShape) this.clipboard.get(shape)).text);
            newShape.alias = ((BaseShape) this.clipboard.get(shape)).alias;
            if (((BaseShape) this.clipboard.get(shape)).hidden) {
              ((PolygonShape) newShape).hideWithMode(true, ((BaseShape) this.clipboard.get(shape)).mode);
              ((PolygonShape) newShape).textColor = ((BaseShape) this.clipboard.get(shape)).textColor;
            } else {
              ((PolygonShape) newShape).unhide(false);
            }
            if (((BaseShape) this.clipboard.get(shape)).locked) {
              ((PolygonShape) newShape).setLocked(true);
              newShape.description = ((PolygonShape) newShape).mode + "%";
            } else {
              ((PolygonShape) newShape).setLocked(false);
            }
            this.dependencyTree.getCanvas().setSaveEnabled(true);
            this.dependencyTree.getCanvas().shapes.add(newShape);
          } else if (((BaseShape) this.clipboard.get(shape)).gettype() == "直线") {
            newShape = new LineShape2(((BaseShape) this.clipboard.get(shape)).startX, ((BaseShape) this.clipboard.get(shape)).startY, ((BaseShape) this.clipboard.get(shape)).endX, ((BaseShape) this.clipboard.get(shape)).endY);
            newShape.borderColor = ((BaseShape) this.clipboard.get(shape)).borderColor;
            newShape.stroke = ((BaseShape) this.clipboard.get(shape)).stroke;
            this.dependencyTree.getCanvas().setSaveEnabled(true);
            this.dependencyTree.getCanvas().shapes.add(newShape);
          }
        }
        // Turns on the save item at toolbar index 3 after any Ctrl+V, whether or not anything was
        // pasted.
        this.mainToolBar.getComponent(3).setEnabled(true);
        canvas.repaint();
      }
    }
  }

  /**
   * The remaining KeyListener methods are empty; all keyboard handling happens in keyPressed.
   */
  public final void keyReleased(final KeyEvent e) {
  }

  public final void keyTyped(final KeyEvent e) {
  }

  /**
   * The no-argument close hook does nothing, so it leaves the static mode slot taken; only the
   * two-argument version below frees it.
   */
  public final void doPostCloseOperation() {
  }

  /**
   * Reads the static GeometryUtil.linkedTable, which is the bookmark given to the constructor; a
   * null bookmark makes this and getMetaKey throw NullPointerException.
   */
  public final String getCaption() {
    return GeometryUtil.linkedTable.Caption;
  }

  /**
   * From here the IChildForm methods return fixed values or do nothing, except the two-argument
   * doPostCloseOperation, toHostComponent and getPanel.
   */
  public final JDialog getDialog() {
    return null;
  }

  public final FocusTraversalPolicy getFocusTraversalPolicy() {
    return null;
  }

  public final String getMetaKey() {
    return GeometryUtil.linkedTable.Key;
  }

  public final IChildForm getParentForm(final IBillViewerManager manager) {
    return null;
  }

  public final boolean hasChild() {
    return false;
  }

  public final void initFocus() {
  }

  public final boolean isFormVisible() {
    return false;
  }

  public final boolean isOnTaskbar() {
    return false;
  }

  public final void onActivate() {
  }

  public final void onClose() {
  }

  public final void preClose() {
  }

  public final void setBillFormFocusManager(final IBillFormFocusManager focusManager) {
  }

  public final void setDialog(final JDialog dialog) {
  }

  public final void setParentForm(final IChildForm form) {
  }

  public final void setShowFlag(final boolean show) {
  }

  public final void updateLayout4Dialog() {
  }

  public final int getToolGroupIndex() {
    return 0;
  }

  public final boolean isOpenOnce() {
    return false;
  }

  public final boolean isToolBarVisible() {
    return false;
  }

  public final void showToolBar(final boolean visible) {
  }

  public final boolean isDenyClose() {
    return false;
  }

  public final IBillViewer getBillViewer() {
    return null;
  }

  /**
   * Frees the static mode slot before asking the manager to close this form, so a new run or
   * design panel can be constructed; if closeChildForm throws, the slot is already -1.
   */
  public final void doPostCloseOperation(final IBillViewerManager manager, final boolean canActiveOnTask) throws Throwable {
    GeometryUtil.currentRow = -1;
    manager.closeChildForm(this);
  }

  public final void setViewerMgr(final IBillViewerManager manager) {
  }

  /**
   * Both toHostComponent and getPanel hand back this panel itself as the component the host
   * embeds.
   */
  public final Component toHostComponent() {
    return this;
  }

  public final boolean hasToolBar() {
    return false;
  }

  public final void addOperation() {
  }

  public final void setToolBarBackColor(final Color color) {
  }

  public final IBillViewerManager getViewerMgr() {
    return null;
  }

  public final JComponent getPanel() {
    return this;
  }
}
