/*
 * Provides the Swing toolbar for a workflow diagram designer. The constructor creates the
 * controls, and updateToolBar lays them out. Every button routes its clicks to actionPerformed,
 * which picks a branch by event source and works on the public editor, the designer pane, or the
 * WorkflowCache instance for this toolbar's scope. The version combo box lists the current
 * process's versions from that cache. Selecting one loads it into the editor and rebuilds the
 * button layout from its baseVersion. callback, editor and the designer pane must be assigned
 * before versions are loaded or buttons are used.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;
import com.vellelia.myerp.billform.classicgraph.toolbar.IActionToolBar;
import com.vellelia.myerp.billform.classicgraph.toolbar.IBPMToolBarCallback;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;
import com.vellelia.myerp.workflow.archiver.workflow.WorkflowSaveImpl;
import com.vellelia.myerp.workflow.element.bpmnode.BPMSubProcessNode;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.decode.WorkFlowUtil;
import com.vellelia.myerp.workflow.property.TWorkflowProperty;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.DefaultNodeUIFacade;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * One instance serves as the action listener for its own buttons and as the item listener for its
 * version combo box.
 */
public final class WorkflowToolBar extends BaseDesignToolBar implements IActionToolBar, ActionListener, ItemListener {
  private JButton undoButton;
  private JButton redoButton;
  private JButton deployButton;
  private JButton exportButton;
  private JLabel editVersionLabel;
  private JComboBox versionComboBox;
  private JButton lifetimeButton;
  private JButton deleteButton;
  private JButton copyButton;
  private JButton printButton;
  private JButton previewButton;
  private JButton adjustWidthButton;
  private JButton adjustHeightButton;
  private JButton alignLeftButton;
  private JButton alignTopButton;
  private JButton alignRightButton;
  private JButton alignBottomButton;
  private JButton expandButton;
  private JButton embedButton;
  /**
   * Replaced by a new dialog on every preview click.
   */
  private PrintPreviewDialog previewWindow;
  /**
   * Set lazily to the printer's default page on the first print or preview, then reused by both.
   */
  private PageFormat pageFormat;
  /**
   * Shared by the print dialog and the print call, so choices made in the dialog stay in effect
   * for later prints from this toolbar.
   */
  private PrintRequestAttributeSet printAttributes;
  private JCheckBox gridCheckBox;

  /**
   * Supplies the process key in reloadVersions, so it must be set before that method runs.
   */
  public IBPMToolBarCallback callback = null;

  /**
   * Most actions dereference this without a null check, so it must be set before any button is
   * clicked.
   */
  public WorkFlowDesigner editor = null;

  /**
   * Selects the WorkflowCache instance, and is passed on to the delete call and the lifecycle
   * dialog.
   */
  private String scope;
  /**
   * Assigned through setDesignerPane, and used for undo, redo and the unsaved-changes check.
   */
  private IDesignPane designerPane;

  /**
   * Creates the controls but adds none, so the toolbar stays empty until updateToolBar is called.
   */
  public WorkflowToolBar(String scope) {
    super("normal", false);
    this.scope = scope;
    this.setFloatable(false);
    this.setRollover(true);
    this.gridCheckBox = new JCheckBox("网格");
    this.gridCheckBox.setOpaque(false);
    this.gridCheckBox.setSelected(true);
    // The grid box has its own ToggleListener rather than this, so actionPerformed never sees its
    // clicks.
    this.gridCheckBox.addActionListener(new ToggleListener(this));
    this.previewButton = createButton("preview.png", "预览");
    this.printAttributes = new HashPrintRequestAttributeSet();
    this.printButton = createButton("print.png", "打印");
    this.undoButton = createButton("undo.png", "撤销");
    this.redoButton = createButton("redo.png", "重做");
    this.exportButton = createButton("export.png", "导出");
    this.copyButton = createButton("code.png", "复制新增");
    this.deployButton = createButton("deploy.png", "预部署");
    this.lifetimeButton = createButton("lifetime.png", "流程生命周期管理");
    this.deleteButton = createButton("lifetime.png", "删除流程");
    this.adjustWidthButton = createButton("adjust_to_same_width.png", "同宽");
    this.adjustHeightButton = createButton("adjust_to_same_height.png", "同高");
    this.alignLeftButton = createButton("align_to_left.png", "左对齐");
    this.alignTopButton = createButton("align_to_top.png", "顶对齐");
    this.alignRightButton = createButton("align_to_right.png", "右对齐");
    this.alignBottomButton = createButton("align_to_bottom.png", "底对齐");
    // An empty icon name makes loadIcon return null, and createButton never sets text, so these
    // two buttons show only a tooltip.
    this.expandButton = createButton("", "展开流程");
    this.embedButton = createButton("", "嵌入");
    this.editVersionLabel = new JLabel("编辑其它版本:", loadIcon("edit.png"), SwingConstants.LEFT);
    this.versionComboBox = new JComboBox();
    // Caps the combo at 150 px wide so the toolbar layout cannot stretch it across the free space.
    this.versionComboBox.setMaximumSize(new Dimension(150, 30));
  }

  /**
   * Shows the platform print dialog for a Book of the diagram's pages. Printing happens only if
   * the user confirms, and a PrinterException is shown in a message box over the editor.
   */
  final void print() {
    PrinterJob printerJob = PrinterJob.getPrinterJob();
    if (this.pageFormat == null) {
      this.pageFormat = printerJob.defaultPage();
    }
    printerJob.setPageable(this.createPrintBook());
    if (printerJob.printDialog(this.printAttributes)) {
      try {
        printerJob.print(this.printAttributes);
      } catch (PrinterException e) {
        JOptionPane.showMessageDialog(this.editor, e);
      }
    }
  }

  /**
   * Wraps the graph panel in a Book using the current pageFormat. For example, if computePageCount
   * returns 3, the Book gets three pages, all drawn by the same panel with the same format.
   */
  private Book createPrintBook() {
    if (this.pageFormat == null) {
      this.pageFormat = PrinterJob.getPrinterJob().defaultPage();
    }
    Book p = new Book();
    ExGraphPanel gp = this.editor.graphPane.getGraphPanel();
    this.editor.graphPane.getGraphPanel().getGraphics();
    int pcount = gp.computePageCount(pageFormat);
    p.append(this.editor.graphPane.getGraphPanel(), this.pageFormat, pcount);
    return p;
  }

  /**
   * Rebuilds the whole toolbar. removeAll comes first so repeated calls don't duplicate controls.
   * Version 0 shows the deploy and delete buttons. Any other value shows the lifecycle button in
   * their place, so the 4 passed after a deploy just selects that second layout. revalidate makes
   * the toolbar lay out the new children.
   */
  public final void updateToolBar(int baseVersion) {
    if (baseVersion == 0) {
      this.removeAll();
      add(gridCheckBox);
      add(previewButton);
      add(printButton);
      add(undoButton);
      add(redoButton);
      this.addSeparator();
      add(deployButton);
      add(deleteButton);
      add(exportButton);
      this.addSeparator();
      add(adjustWidthButton);
      add(adjustHeightButton);
      add(alignLeftButton);
      add(alignTopButton);
      add(alignRightButton);
      add(alignBottomButton);
      this.addSeparator();
      add(copyButton);
      add(editVersionLabel);
      add(versionComboBox);
      add(expandButton);
      add(embedButton);
      this.revalidate();
    } else {
        this.removeAll();
        add(gridCheckBox);
        add(previewButton);
        add(printButton);
        add(undoButton);
        add(redoButton);
        this.addSeparator();
        add(lifetimeButton);
        add(exportButton);
        this.addSeparator();
        add(adjustWidthButton);
        add(adjustHeightButton);
        add(alignLeftButton);
        add(alignTopButton);
        add(alignRightButton);
        add(alignBottomButton);
        this.addSeparator();
        add(copyButton);
        add(editVersionLabel);
        add(versionComboBox);
        add(expandButton);
        add(embedButton);
        this.revalidate();

    }
  }


  /**
   * The item listener is detached while the combo is cleared and refilled. Otherwise the selection
   * changes that removeAllItems and addItem cause would reach itemStateChanged and load a version.
   * If the cache has no process for the key, the combo is left empty.
   */
  public final void reloadVersions() {
    versionComboBox.removeItemListener(this);
    versionComboBox.removeAllItems();
    TreeNode5 process = WorkflowCache.getInstance(this.scope).findProcess(callback.getKey());
    if (process != null) {
      // Items are added in the order of the process's children list.
      for (VersionInfo boe : (ArrayList<VersionInfo>) process.children) {
        versionComboBox.addItem(boe);
      }
    }

    versionComboBox.addItemListener(this);
  }

  @Override
  public final void updateRedoUndoState(boolean redoable, boolean undoable) {
    this.undoButton.setEnabled(undoable);
    this.redoButton.setEnabled(redoable);
  }

  /**
   * Builds an icon-only button with zero margins and a translated tooltip. The icon is set only
   * when loadIcon finds one, and this toolbar is registered as the listener.
   */
  private JButton createButton(String src, String toolTipText) {
    JButton innerButton = new JButton();
    innerButton.setToolTipText(App.translate(toolTipText));
    innerButton.setHorizontalTextPosition(SwingConstants.RIGHT);
    innerButton.setIconTextGap(0);
    innerButton.setMargin(new Insets(0, 0, 0, 0));
    ImageIcon btnicon = loadIcon(src);
    if (btnicon != null) {
      innerButton.setIcon(btnicon);
    }
    innerButton.addActionListener(this);
    innerButton.setOpaque(false);
    return innerButton;
  }

  /**
   * Returns null for a null or empty name, or when the image cannot be read; in that case the
   * stack trace is printed. Callers treat null as no icon.
   */
  private static ImageIcon loadIcon(String icon) {
    ImageIcon i = null;
    try {
      if (icon != null && !icon.isEmpty()) {
        i = new ImageIcon(ResourceUtil.getImage(icon));
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return i;
  }

  /**
   * Acts only on the first selected element, and only when it has primary type 0 and secondary
   * type 23. The process is looked up in the cache keyed by the editor's filePath, not the toolbar
   * scope. The slot returned by findMaxSlot is downloaded and pasted into that node. Failures are
   * printed and swallowed.
   */
  private void openSubWorkflow() {
    WorkFlowDesigner designer = this.editor;
    GraphModel model = designer.graphPane.getModel();

    ArrayList<DiagramElement> selected = model.selected;
    if (selected == null || selected.isEmpty()) {
      return;
    }

    DiagramElement element = selected.get(0);
    if (element.getPrimaryType() != 0) {
      return;
    }

    FlowNode node = (FlowNode) element;
    // secondary type 23 marks a sub-process node
    if (node.getSecondrayType() == 23) {
      BPMSubProcessNode subNode = (BPMSubProcessNode) node;
      String subKey = VariantConvertor.toString(subNode.getPropertyValue("subWorkFlowKey"));
      TreeNode5 process = WorkflowCache.getInstance(designer.filePath).findProcess(subKey);
      int slot = process.findMaxSlot();

      DefaultNodeUIFacade facade = new DefaultNodeUIFacade();
      try {
        WorkFlow flow = WorkFlowAction.downloadWorkFlow(App.getEnv(null), facade, slot, designer.filePath);
        designer.pasteFlow(node, flow);
      } catch (Throwable ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Lets the user pick a workflow and pastes it into the diagram. targetNode stays null when
   * nothing is selected or the first selection has a primary type other than 0.
   */
  private void pickAndDownloadWorkflow() {
    WorkFlowDesigner designer = this.editor;
    GraphModel model = designer.graphPane.getModel();

    ArrayList<DiagramElement> selected = model.selected;
    FlowNode targetNode = null;
    if (selected != null && !selected.isEmpty()) {
      DiagramElement element = selected.get(0);
      if (element.getPrimaryType() == 0) {
        targetNode = (FlowNode) element;
      }
    }

    // Yields null when the designer sits in no Frame.
    Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, designer);
    ProcessSelectDialog selectDialog = new ProcessSelectDialog(frame);
    selectDialog.setVisible(true);
    // selectedRow is read as soon as setVisible returns, so a choice is only seen if the dialog
    // blocks until it is closed. -1 means nothing was chosen.
    int version = selectDialog.selectedRow;
    if (version == -1) {
      return;
    }

    DefaultNodeUIFacade facade = new DefaultNodeUIFacade();
    try {
      WorkFlow flow = WorkFlowAction.downloadWorkFlow(App.getEnv(null), facade, version, designer.filePath);
      designer.pasteFlow(targetNode, flow);
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    try {
      if (e.getSource() == this.undoButton) {
        this.designerPane.undo();
      } else if (e.getSource() == this.redoButton) {
        this.designerPane.redo();
      } else if (e.getSource() == this.deployButton) {
        // An empty result means the model passed the check. Any other text is shown in front of
        // the refusal message.
        String requireStr = WorkflowValidator.checkWorkflow(this.editor.graphPane.getModel());
        if (requireStr.isEmpty()) {
          try {
            // The workflow must save first. A false result or an exception stops the deploy before
            // the cache is touched.
            if (!this.editor.save()) {
              return;
            }
          } catch (Throwable ex) {
            ex.printStackTrace();
            return;
          }
          TWorkflowProperty property = (TWorkflowProperty) this.editor.graphPane.getModel().tag;
          // Only on success does the toolbar show a three-second notice and switch to the non-zero
          // layout.
          boolean isSuccess = WorkflowCache.getInstance(this.scope).deactivateVersion(property.getID(), property.getKey());
          if (isSuccess) {
            CountdownDialog dialog = new CountdownDialog("预部署成功！", 3);
            dialog.showWithCountdown();
            this.updateToolBar(4);
          }
        } else {
          CountdownDialog dialog = new CountdownDialog(requireStr + "\n当前流程不能进行预部署。", 3);
          dialog.showWithCountdown();
        }
      } else if (e.getSource() == this.exportButton) {
          saveWorkflowToFile();
      } else if (e.getSource() == this.copyButton) {
          // Asks for confirmation only when there are unsaved changes, and cancelling stops the
          // copy.
          if (this.designerPane.isModified()) {
            WarningDialog warning = new WarningDialog("当前流程的修改尚未保存，是否不保存当前修改进行复制？");
            warning.setVisible(true);
            if (warning.cancelled) {
              return;
            }
          }
          TWorkflowProperty property = (TWorkflowProperty) this.editor.graphPane.getModel().tag;
          // flowType 0 maps to Simple and any other value to Complex. The same mapping is used
          // when exporting to a file.
          String workflowType = this.editor.flowType == 0 ? "Simple" : "Complex";
          int newWorkFlowKey = WorkFlowAction.CopyNewWorkflow(App.getEnv(null), property.getID(), property.getKey(), workflowType);
          // Only a positive key counts as success. selectVersion then reloads the cache and opens
          // the copy.
          if (newWorkFlowKey > 0) {
            this.selectVersion(newWorkFlowKey);
            CountdownDialog dialog = new CountdownDialog("复制新增成功！", 4);
            dialog.showWithCountdown();
          }
      } else if (e.getSource() == this.deleteButton) {
          deleteWorkflow();
      } else if (e.getSource() == this.expandButton) {
          openSubWorkflow();
      } else if (e.getSource() == this.embedButton) {
          pickAndDownloadWorkflow();
      } else if (e.getSource() == this.printButton) {
          this.print();
      } else if (e.getSource() == this.previewButton) {
          this.previewWindow = new PrintPreviewDialog(this, this.createPrintBook());
          this.previewWindow.setVisible(true);
      } else if (e.getSource() == this.adjustWidthButton) {
          this.editor.applySameSize();
      } else if (e.getSource() == this.adjustHeightButton) {
          this.editor.applySameWidth();
      } else if (e.getSource() == this.alignLeftButton) {
          this.editor.applySameHeight();
      } else if (e.getSource() == this.alignTopButton) {
          this.editor.alignLeft();
      } else if (e.getSource() == this.alignRightButton) {
          this.editor.alignTop();
      } else if (e.getSource() == this.alignBottomButton) {
          this.editor.alignBottom();
      } else if (e.getSource() == this.lifetimeButton) {
          // Result -2 does nothing and -1 deletes the workflow. Result 1 activates, 3 pauses and 2
          // stops the version. Then updateToolBar gets the raw result, so a result of 0 makes no
          // cache call yet switches to the version-0 layout.
          TWorkflowProperty wp = (TWorkflowProperty) this.editor.graphPane.getModel().tag;
          int pid = wp.getID();
          String key = wp.getKey();
          WorkflowLifecycleDialog lifecycleDialog = new WorkflowLifecycleDialog(pid, key, scope);
          lifecycleDialog.setVisible(true);
          if (lifecycleDialog.getResult() != -2) {
          if (lifecycleDialog.getResult() == -1) {
              deleteWorkflow();
          } else {
              // update version
              int out = lifecycleDialog.getResult();
              if (out == 1) {
                WorkflowCache.getInstance(this.scope).activateVersion(pid, key);
              }
              if (out == 3) {
                WorkflowCache.getInstance(this.scope).pauseVersion(pid);
              } else if (out == 2) {
                WorkflowCache.getInstance(this.scope).stopVersion(pid);
              }

              updateToolBar(lifecycleDialog.getResult());
              }
          }
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
  }

  /**
   * After confirmation, the current process ID is deleted within this scope; a false result stops
   * here. The cache is then reloaded. If the process key no longer resolves, the resource tree
   * entry is removed and the designer pane is taken out of the registry and docked. Otherwise the
   * process's preferred remaining version is selected.
   */
  private void deleteWorkflow() {
    WarningDialog warning = new WarningDialog("对当前流程进行删除操作后，流程定义、流程实例执行数据都将从数据库中删除。\n\n是否继续？");
    warning.setVisible(true);
    if (warning.cancelled) {
      return;
    }
    GraphModel model = this.editor.graphPane.getModel();
    TWorkflowProperty property = (TWorkflowProperty) model.tag;
    int pid = property.getID();
    boolean deleted = WorkFlowAction.deleteWorkFlow(App.getEnv(null), pid, this.scope);
    if (!deleted) {
      return;
    }
    WorkflowCache.getInstance(this.scope).reloadProcesses();
    TreeNode5 vr = WorkflowCache.getInstance(this.scope).findProcess(property.getKey());

    if (vr == null) {
      DesignerUtil.getResourceTreeMgr().deleteWorkFlow(property.getKey());
      try {
        // The pane is identified by the editor's flowKey prefixed with the workflow marker. Errors
        // while closing it are printed only.
        AbstractDesignPane designPane = PerspectiveManager.instance.openBillPane("#Workflow#" + this.editor.flowKey, false, null, null);
        BillViewerRegistry.instance.removeComponent(designPane);
        PerspectiveManager.instance.dockPaneLater(designPane);
      } catch (Throwable ex) {
        ex.printStackTrace();
      }
    } else {
      this.selectVersion(-1);
    }
  }

  /**
   * Each pass of the loop saves the editor first and aborts if that fails. It then offers a
   * default path of the remembered directory plus the process key and ".xml", and aborts on an
   * empty or null choice. Declining the overwrite question goes round again, saving once more
   * before the next prompt.
   */
  private void saveWorkflowToFile() throws IOException {
    while (true) {
      File selectFile;
        if (!this.editor.save()) {
            return;
        }
        WorkFlowDesigner designer = this.editor;
        GraphModel model = designer.graphPane.getModel();
        TWorkflowProperty prop = (TWorkflowProperty) model.tag;

      if (WorkFlowFileUtil.defaultDirectory == null || WorkFlowFileUtil.defaultDirectory.isEmpty()) {
        selectFile = null;
      } else {
        String defaultName = WorkFlowFileUtil.defaultDirectory + File.separatorChar + prop.getKey() + ".xml";
        selectFile = new File(defaultName);

      }
      String fileName = WorkFlowFileUtil.chooseFile(this, false, selectFile != null ? selectFile.getAbsolutePath() : null);
      if (fileName == null || fileName.isEmpty()) {
        return;
      }

        // The folder is remembered before the overwrite question, so the next prompt starts in the
        // folder just chosen.
        WorkFlowFileUtil.defaultDirectory = new File(fileName).getParent();
      File file = new File(fileName);
    
      // The check is case-sensitive: "flow" becomes "flow.xml", and "flow.XML" becomes
      // "flow.XML.xml".
      if (!file.getName().endsWith(".xml")) {
        file = new File(file.getAbsolutePath() + ".xml");
      }

      if (file.exists()) {
        // Closing this dialog returns CLOSED_OPTION, which matches neither branch, so the file is
        // overwritten as if the user had said yes.
        int cfm = JOptionPane.showConfirmDialog(null, "覆盖原文件？");
        if (cfm == JOptionPane.CANCEL_OPTION)
            return;
        // declining the overwrite asks for another file
        if (cfm == JOptionPane.NO_OPTION) {
            continue;
        }
      }
      WorkflowSaveImpl impl = new WorkflowSaveImpl();
      int flowType = designer.flowType;
      // The model is converted with -1 as the first argument and tagged with the same Simple or
      // Complex mapping used for copying.
      WorkFlow flow = impl.createWorkFlowFromModel(-1, designer.graphPane.getModel());
      flow.setTypeInfo(flowType == 0 ? "Simple" : "Complex");
      WorkFlowUtil.saveToFile(flow, file);
      break;
    }

  }

  @Override
  public final void itemStateChanged(ItemEvent event) {
    // Only SELECTED events pass, so the deselection of the previous item doesn't trigger a second
    // load.
    if (event.getStateChange() == ItemEvent.SELECTED) {
        openWorkflow((VersionInfo) event.getItem());
    }
  }

  /**
   * Loads the version, then rearranges the buttons for its baseVersion. On failure the layout is
   * left unchanged and a translated error dialog is shown.
   */
  private void openWorkflow(VersionInfo boe) {
    try {
      this.editor.loadModel(boe);
      this.updateToolBar(boe.baseVersion);
    } catch (Throwable ex) {
      ex.printStackTrace();
      String msg = App.translate("打开工作流时出错");
      JOptionPane.showMessageDialog(null, msg, App.translate("错误"), JOptionPane.ERROR_MESSAGE);
    }
  }

  @Override
  public final void setDesignerPane(IDesignPane designerPane) {
    this.designerPane = designerPane;
  }

  @Override
  public final Component toComponent() {
    return this;
  }

  /**
   * Refreshes the cache and the combo, then finds the version to show. A non-negative key is
   * looked up directly, and a negative key takes the preferred version of the current process. The
   * version is opened explicitly when the model's ID differs from the key. For example, with key
   * -1 it opens whenever the current ID isn't -1.
   */
  public final void selectVersion(int key) {
    WorkflowCache.getInstance(this.scope).reloadProcesses();
    this.reloadVersions();

    this.versionComboBox.removeActionListener(this);
    TWorkflowProperty property = (TWorkflowProperty) this.editor.graphPane.getModel().tag;

    VersionInfo foundVersionInfo;
    if (key >= 0) {
        foundVersionInfo = WorkflowCache.getInstance(this.scope).getVersion(key);
    } else {
        foundVersionInfo = WorkflowCache.getInstance(this.scope).findProcess(property.getKey()).findPreferred();
    }
    // reloadVersions has re-attached the item listener by now, so a changed selection here also
    // reaches itemStateChanged.
    this.versionComboBox.setSelectedItem(foundVersionInfo);
    if (property.getID() != key) {
        this.openWorkflow(foundVersionInfo);
    }
    this.versionComboBox.addActionListener(this);
  }
}
