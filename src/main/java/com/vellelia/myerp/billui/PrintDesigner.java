/*
 * A Swing panel for editing a print template: three toolbars stacked above a scrolling gray area,
 * where a custom layout centers the PrintDesignPane page horizontally. The design pane and its
 * PrintTable load from the file name given at construction. The table reports size changes back
 * here, so the wrapper and the scroll pane lay themselves out again. The key, print-mode key, file
 * name, path and new/server flags are set after construction; they decide how save() registers the
 * template once the pane has written the file. close() asks whether to save before notifying an
 * optional action listener, and the host's onClose goes through it.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.print.BillPrintModes;
import com.vellelia.myerp.billmeta.print.PrintMode;
import com.vellelia.myerp.billmeta.print.PrintModeItem;
import com.vellelia.myerp.billui.mod.ModPrintHelper;
import com.vellelia.myerp.billui.subopt.print.DesignerPrintUtil;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IBillFormFocusManager;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IBillViewerManager;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.printvo.IPrintDataBindingInfo;
import com.vellelia.myerp.printvo.IPrintDesigner;
import com.vellelia.myerp.printvo.ITableListener;
import com.vellelia.myerp.printvo.JToolBarFormat;
import com.vellelia.myerp.printvo.JToolBarGeneral;
import com.vellelia.myerp.printvo.JToolBarTableManage;
import com.vellelia.myerp.printvo.PrintDesignPane;
import com.vellelia.myerp.printvo.PrintTable;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 报表打印快速设计。
 */
public class PrintDesigner extends JPanel implements IChildForm, ITableListener, IPrintDesigner {

	private static final long serialVersionUID = 1L;

	/**
	 * Lays out one page component at its preferred size inside the wrapper, keeping minimum
	 * margins. The wrapper's preferred size is the page plus the margins computed by the last
	 * layoutContainer pass, and the scroll pane reads that size to decide on scrollbars.
	 */
	class PrintDesignPaneLayout implements LayoutManager2 {

		private Component _designPane = null;

		/**
		 * Container.add(comp) on a LayoutManager2 arrives here with null constraints, so this is
		 * the path the wrapper's add takes. A later add would replace the stored component, and
		 * only the stored component is ever positioned.
		 */
		public void addLayoutComponent(Component comp, Object constraints) {
			this._designPane = comp;
		}

		public float getLayoutAlignmentX(Container target) {
			return 0;
		}

		public float getLayoutAlignmentY(Container target) {
			return 0;
		}

		public void invalidateLayout(Container target) {

		}

		public Dimension maximumLayoutSize(Container target) {
			return new Dimension(this.getWidth(), this.getHeight());
		}

		public void addLayoutComponent(String name, Component comp) {

		}

		/**
		 * Page size is taken fresh from the component's preferred size on every pass, so a table
		 * that grows changes the page without calling setPageWidth or setPageHeight.
		 */
		public void layoutContainer(Container parent) {
			Dimension size = parent.getSize();

			Dimension prefComp = this._designPane.getPreferredSize();

			// 以最小边界小于实际尺寸为准，设置
			_pageWidth = prefComp.width;
			_pageHeight = prefComp.height;

			_leftMargin = _minLeftMargin;
			_rightMargin = _minRightMargin;
			int minWidth = _minLeftMargin + _pageWidth + _minRightMargin;
			int minHeight = _minTopMargin + _pageHeight + _minBottomMargin;
			// 要考虑当前的画布的大小，如果比边框的宽度大，
			// 则使左右的边框距相等，从而页尺寸居中，如果比边框要小，则设置为最小尺寸
			if (minWidth < size.width) {
				_leftMargin = (size.width - _pageWidth) / 2;
				_rightMargin = size.width - _pageWidth - _leftMargin;
			}

			_topMargin = _minTopMargin;
			_bottomMargin = _minBottomMargin;
			// The top margin always stays at its minimum, so the page sits against the top, and
			// only the bottom margin takes part of the spare height.
			if (minHeight < size.height) {
				_bottomMargin = size.height - minHeight - _topMargin;
			}
			// The page is placed at the computed left and top margins with its preferred size and
			// is never scaled to the viewport.
			Rectangle r = new Rectangle(_leftMargin, _topMargin, _pageWidth, _pageHeight);
			this._designPane.setBounds(r);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		public Dimension preferredLayoutSize(Container parent) {
			// Reports the margins and page size stored by the last layoutContainer call rather
			// than recomputing them; before the first layout pass this gives 800 by 600 with zero
			// margins.
			return new Dimension(this.getWidth(), this.getHeight());
		}

		public void removeLayoutComponent(Component comp) {

		}

		private int getWidth() {
			return _leftMargin + this._pageWidth + _rightMargin;
		}

		private int getHeight() {
			return _topMargin + _pageHeight + _bottomMargin;
		}

		// 最小边距
		private int _minLeftMargin = 20;
		private int _minRightMargin = 20;
		private int _minTopMargin = 10;
		private int _minBottomMargin = 10;
		// 页宽度
		private int _pageWidth = 800;
		private int _pageHeight = 600;
		// 边距
		private int _leftMargin = 0;

		public int getLeftMargin() {
			return _leftMargin;
		}

		private int _rightMargin = 0;

		public int getRightMargin() {
			return this._rightMargin;
		}

		private int _topMargin = 0;

		public int getTopMargin() {
			return _topMargin;
		}

		private int _bottomMargin = 0;

		public int getBottomMargin() {
			return _bottomMargin;
		}

		public void setPageWidth(int pageWidth) {
			this._pageWidth = pageWidth;
		}

		public int getPageWidth() {
			return this._pageWidth;
		}

		public void setPageHeight(int pageHeight) {
			this._pageHeight = pageHeight;
		}

		public int getPageHeight() {
			return _pageHeight;
		}
	}

	/**
	 * Holds the design pane under PrintDesignPaneLayout, with a gray background that shows around
	 * the page as its margin.
	 */
	class PrintDesignWrapPane extends JPanel {

		private static final long serialVersionUID = 1L;

		public PrintDesignWrapPane(Component comp) {
			this._layout = new PrintDesignPaneLayout();
			setLayout(this._layout);
			add(comp);
			this.setBackground(new Color(192, 192, 192));
		}

		// 设置布局管理器
		private PrintDesignPaneLayout _layout = null;
	}

	private JDialog _dlg = null;
	private Frame _frame = null;

	/**
	 * The bill viewer serves both as the owning view and as the print data binding info. The
	 * fileName is handed to the design pane in init(), which loads it at once.
	 */
	public PrintDesigner(JDialog dlg, String fileName, IFileResolver resolver, BillViewer ui) {
		this._dlg = dlg;
		this._printTemplateRSResolver = resolver;
		this._fileName = fileName;
		this.ui = ui;
		this._bindingInfo = ui;
		this.init();
	}

	public PrintDesigner(Frame frame, String fileName, IFileResolver resolver, BillViewer ui) {
		this._frame = frame;
		this._printTemplateRSResolver = resolver;
		this._fileName = fileName;
		this.ui = ui;
		this._bindingInfo = ui;
		this.init();
	}

	/**
	 * The frame is preferred when both could be set; with the frame constructor and a null frame,
	 * this returns null.
	 */
	public Object getParentWnd() {
		if (this._frame != null) {
			return this._frame;
		}
		return this._dlg;
	}

	IPrintActionListener _actionListener = null;

	// 打印模板表格
	PrintTable _table = new PrintTable();
	PrintDesignWrapPane wrapDesignPane = null;
	PrintDesignPane designPane = null;
	// 工具条
	JToolBarGeneral toolBarGeneral = null;
	JToolBarFormat toolBarFormat = null;
	JToolBarTableManage toolBarCellManage = null;
	// 打印模板资源定位器
	private IFileResolver _printTemplateRSResolver = null;
	// 打印模板绑定信息
	private IPrintDataBindingInfo _bindingInfo = null;
	// 打印模板文件名
	private String _fileName = "";

	private JScrollPane _scroll = null;

	// 初始化控件
	public void init() {
		// 初始化布局
		LayoutManager layout = new FormLayout("fill:0px:grow", "fill:pref:none,fill:pref:none,fill:pref:none,fill:0px:grow");
		this.setLayout(layout);

		designPane = new PrintDesignPane(this, this._table, this._printTemplateRSResolver, this._fileName);
		// Registers this designer as the table's listener, so that table size changes reach
		// tableSizeChanged.
		this._table.setTableListener(this);

		this.toolBarGeneral = new JToolBarGeneral(this);
		this.add(this.toolBarGeneral, new CellConstraints(1, 1, 1, 1));
		this.toolBarFormat = new JToolBarFormat(this);
		this.add(this.toolBarFormat, new CellConstraints(1, 2, 1, 1));
		this.toolBarCellManage = new JToolBarTableManage(this);
		this.add(this.toolBarCellManage, new CellConstraints(1, 3, 1, 1));

		this.wrapDesignPane = new PrintDesignWrapPane(this.designPane);
		this._scroll = new JScrollPane(this.wrapDesignPane);
		// Makes each scroll-wheel or arrow step move 10 pixels vertically.
		this._scroll.getVerticalScrollBar().setUnitIncrement(10);
		this.add(this._scroll, new CellConstraints(1, 4, 1, 1));

		this.designPane.load();
	}

	public PrintDesignPane getDesignPane() {
		return this.designPane;
	}

	public PrintTable getTable() {
		return this._table;
	}

	public JToolBarFormat getToolBarFormat() {
		return this.toolBarFormat;
	}

	public JToolBarTableManage getToolBarTableManage() {
		return this.toolBarCellManage;
	}

	public IPrintDataBindingInfo getBindingInfo() {
		return this._bindingInfo;
	}

	public void redrawPane() {
		this.designPane.repaint();
	}

	/**
	 * The design pane writes the file first. Registration then runs according to isNew, and the
	 * returned value reflects only the design pane's save.
	 */
	public boolean save() {
		boolean result = this.designPane.save();
		if (isNew) {
			this.saveNew();
		} else {
			this.saveModify();
		}
		return result;
	}

	private BillViewer ui = null;
	private boolean isServerTemp = false;
	private String sPrintModeKey = "";
	private String sKey = "";
	private String sFileName = "";
    private String sFilePath = "";
    private boolean isNew = false;

	
	/**
	 * The setters below are filled in by PrintDesignerCreator after construction. They are read
	 * only by saveNew and saveModify, so they must be set before save() or close() can register
	 * anything.
	 */
	public void setIsNew(boolean isNew){
		this.isNew = isNew;
	}
	
	public void setIsServerTemp(boolean isServer) {
		this.isServerTemp = isServer;
	}

	public void setPrintModeKey(String sPrintModeKey) {
		this.sPrintModeKey = sPrintModeKey;
	}

	public void setKey(String sKey) {
		this.sKey = sKey;
	}

	public void setFileName(String sFileName) {
		this.sFileName = sFileName;
	}

	public void setFilePath(String sFilePath) {
		this.sFilePath = sFilePath;
	}
	
    /**
     * A server template is uploaded under the print-mode key and template key. A client template
     * is added as an item to its local print mode, and that mode is created and added to the
     * default modes when it does not exist yet. The whole print-mode set is then written back for
     * the configuration.
     */
    private void saveNew() {
        Env env = App.getEnv(ui);
        String sConfigName = ui.getConfigName();
        if (isServerTemp) {
            ModPrintHelper.uploadPrintTemplate(env, sPrintModeKey, sKey, sFilePath, sConfigName);
        } else {
            PrintMode printMode = DesignerPrintUtil.getClientPrintTemplates(sConfigName, sPrintModeKey);
            if (printMode == null) {
                printMode = new PrintMode();
                printMode.Key = sPrintModeKey;
                
                BillPrintModes.getInstance(sConfigName, false).getDefaultModes().Add(printMode);
            }
            PrintModeItem newItem = new PrintModeItem();
            newItem.Key = sKey;
            newItem.File = sFileName;
            printMode.Add(newItem);
            BillUIHelp.saveBillPrintModes(sConfigName, BillPrintModes.getInstance(sConfigName, false));
        }
    }
    
    /**
     * Only server templates need work after an edit: the saved file at sFilePath is pushed again.
     * A local template's entry already names the file that the design pane just rewrote.
     */
    private void saveModify() {
        if (isServerTemp) {
            Env env = App.getEnv(ui);
            String sConfigName = ui.getConfigName();
            ModPrintHelper.updatePrintTemplate(env, sConfigName, sKey, sFilePath);
        }
    }
	
	
	public boolean load() {
		return this.designPane.load();
	}

	public boolean saveAs(String path) {
		return this.designPane.saveAs(path);
	}

	private boolean toolBarLock = false;

	public boolean getToolBarLock() {
		return this.toolBarLock;
	}

	public void setToolBarLock(boolean bool) {
		this.toolBarLock = bool;
	}

	/**
	 * The save prompt appears only when the command invoker's CanSave() returns false. Choosing
	 * Yes saves and reports the outcome, and No continues closing without saving. Cancel, or
	 * dismissing the dialog (a negative result), returns before the listener is told to close.
	 */
	public void close() {
		if (!this.getDesignPane().getTable().getCmdInvoker().CanSave()) {
			String[] options = { App.t("是"), App.t("否"), App.t("取消") };
			int result = JOptionPaneEx.showOptionDialog(null, App.t("是否保存") + "?", App.t("提示"), JOptionPane.DEFAULT_OPTION,
					JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
			if (result == JOptionPane.YES_OPTION) {
				if (this.save()) {
					// Records a successful save so that callers can check isSaved() after the
					// designer closes.
					_bSaved = true;
					if (this._frame != null) {
						JOptionPane.showMessageDialog(this._frame, App.t("保存成功") + "!");
					} else {
						JOptionPane.showMessageDialog(this._dlg, App.t("保存成功") + "!");
					}
				} else {
					if (this._frame != null) {
						JOptionPane.showMessageDialog(this._frame, App.t("保存失败") + "!");
					} else {
						JOptionPane.showMessageDialog(this._dlg, App.t("保存失败") + "!");
					}
				}
			} else if (result == JOptionPane.CANCEL_OPTION || result < JOptionPane.YES_OPTION) {
				return;
			}
		}
		if (this._actionListener != null) {
			this._actionListener.close();
		}
	}

	/**
	 * Revalidates the scroll pane and repaints the page without forcing the wrapper to lay out
	 * again.
	 */
	public void fireResize() {
		this._scroll.revalidate();
		this.designPane.repaint();
	}

	// 表格尺寸大小变化，则应当重新布局
	public void tableSizeChanged() {
		this.wrapDesignPane.revalidate();
		this._scroll.revalidate();
	}

	private boolean _bSaved = false;

	public boolean isSaved() {
		return _bSaved;
	}

	@Override
	public JComponent getPanel() {
		return this;
	}

	@Override
	public String getCaption() {
		return "打印模板设计";
	}

	@Override
	public String getMetaKey() {
		return "PrintDesigner";
	}

	@Override
	public boolean hasChild() {
		return false;
	}

	@Override
	public void setParentForm(IChildForm parentForm) {
		
	}

	@Override
	public void doPostCloseOperation() throws Throwable {
		
	}

	@Override
	public void onClose() throws Throwable {
		this.close();
	}

	/**
	 * From here through the last IChildForm member, every method is empty or returns null, false
	 * or 0; the designer has no dialog, focus handling, viewer manager or toolbar of its own to
	 * report.
	 */
	@Override
	public JDialog getDialog() {
		return null;
	}

	@Override
	public void setDialog(JDialog dialog) {
		
	}

	@Override
	public void initFocus() {
		
	}

	@Override
	public void onActivate() {
		
	}

	@Override
	public FocusTraversalPolicy getFocusTraversalPolicy() {
		return null;
	}

	@Override
	public void setBillFormFocusManager(IBillFormFocusManager focusManager) {
		
	}

	@Override
	public boolean isOnTaskbar() {
		return false;
	}

	@Override
	public boolean isFormVisible() {
		return false;
	}

	@Override
	public void preClose() {
		
	}

	@Override
	public void setShowFlag(boolean show) {
		
	}

	@Override
	public void updateLayout4Dialog() {
		
	}

	@Override
	public IBillViewerMgr getViewerMgr() {
		return null;
	}

	@Override
	public IBillViewer getBillViewer() {
		return null;
	}

	@Override
	public boolean isOpenOnce() {
		return false;
	}

	@Override
	public int getToolGroupIndex() {
		return 0;
	}

	@Override
	public void showToolBar(boolean show) {
		
	}

	@Override
	public boolean isToolBarVisible() {
		return false;
	}

	@Override
	public boolean isDenyClose() {
		return false;
	}

	@Override
	public boolean hasToolBar() {
		return false;
	}

	@Override
	public void addOperation() throws Throwable {
		
	}

	@Override
	public IChildForm getParentForm(IBillViewerManager viewerManager) {
		return null;
	}

	@Override
	public void doPostCloseOperation(IBillViewerManager viewerMgr, boolean b) throws Throwable {
		
	}

	@Override
	public void setViewerMgr(IBillViewerManager viewerMgr) {
		
	}

	@Override
	public Component toHostComponent() {
		return null;
	}

	@Override
	public void setToolBarBackColor(Color color) {
		
	}

	/**
	 * Lets an owner react when the designer closes; close() calls it only when one is set.
	 */
	interface IPrintActionListener {

		void close();

		void fireResize();
	}
}
