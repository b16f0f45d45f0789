/*
 * Swing panel that hosts a print template designer: three toolbars stacked above a scrollable
 * design pane, all working on one shared PrintTable. The panel is the IPrintDesigner given to the
 * toolbars and the pane, and answers their requests for the table, toolbars, binding info and
 * parent window. It is also the table's listener, so size changes re-lay out the scroll area. The
 * constructor builds every part before loading the template into the design pane. close() asks
 * about unsaved edits before calling the owner's confirm action.
 */
package unnamed;

import com.vellelia.myerp.common.IFileResolver;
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

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class PrintDesignerPanel extends JPanel implements IPrintDesigner, ITableListener {

	// 其主窗口
	private JDialog parentDialog = null;

	private Frame parentFrame = null;

	// 拥有者窗口(包含保存等动作)
	private DialogAction owner = null;

	/**
	 * The single table passed to the design pane and listened to by this panel; getTable returns
	 * this same instance.
	 */
	private PrintTable table = new PrintTable();

	private ComponentHolderPanel designView = null;

	private PrintDesignPane designPane = null; // 描画窗格

	private JToolBarGeneral generalToolBar = null;

	private JToolBarFormat formatToolBar = null;

	private JToolBarTableManage tableToolBar = null;

	private IFileResolver fileResolver = null;

	private IPrintDataBindingInfo bindingInfo = null;

	private String templateName = "";

	private JScrollPane scrollPane = null;

	/**
	 * Only written by setToolBarLock and read by getToolBarLock.
	 */
	private boolean toolBarLocked = false;// 工具栏是否锁定

	public PrintDesignerPanel(JDialog parent, DialogAction owner, String templateName, IFileResolver domain, IPrintDataBindingInfo info) {
		// 設定
		this.parentDialog = parent;
		this.owner = owner;
		this.fileResolver = domain;
		this.templateName = templateName;
		this.bindingInfo = info;

		// 面板作成
		this.setLayout(new FormLayout("fill:0px:grow",
				"fill:pref:none,fill:pref:none,fill:pref:none,fill:0px:grow"));

		// 内容作成
		this.designPane = new PrintDesignPane(this, this.table, this.fileResolver, this.templateName);

		// Registering this panel makes tableSizeChanged run when the table's size changes.
		this.table.setTableListener(this);

		// 一般ツールを作成する
		this.generalToolBar = new JToolBarGeneral(this);
		this.add(this.generalToolBar, new CellConstraints(1, 1, 1, 1));

		// 書式設定ツールを作成する
		this.formatToolBar = new JToolBarFormat(this);
		this.add(this.formatToolBar, new CellConstraints(1, 2, 1, 1));

		// テーブル管理ツールを作成する
		this.tableToolBar = new JToolBarTableManage(this);
		this.add(this.tableToolBar, new CellConstraints(1, 3, 1, 1));

		this.designView = new ComponentHolderPanel(designPane);
		scrollPane = new JScrollPane(this.designView);
		// Each scroll step moves the view by 10 pixels.
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);
		this.add(scrollPane, new CellConstraints(1, 4, 1, 1));

		// 読み込み
		this.designPane.load();
	}

	/**
	 * 親Windowを返す
	 */
	@Override
	public Object getParentWnd() {
		return this.parentDialog;
	}

	@Override
	public PrintDesignPane getDesignPane() {
		return this.designPane;
	}

	/**
	 * 表用オブジェクト
	 */
	@Override
	public PrintTable getTable() {
		return this.table;
	}

	@Override
	public JToolBarFormat getToolBarFormat() {
		return this.formatToolBar;
	}

	/**
	 * 表関連情報
	 */
	@Override
	public JToolBarTableManage getToolBarTableManage() {
		return this.tableToolBar;
	}

	@Override
	public IPrintDataBindingInfo getBindingInfo() {
		return this.bindingInfo;
	}

	@Override
	public void redrawPane() {
		this.designPane.repaint(); // 設計面再表示
	}

	/**
	 * 保存
	 */
	@Override
	public boolean save() {
		return this.designPane.save();
	}

	/**
	 * 另存
	 */
	@Override
	public boolean saveAs(String path) {
		return designPane.saveAs(path);
	}

	/**
	 * 工具栏获取Lock状态
	 */
	@Override
	public boolean getToolBarLock() {
		return this.toolBarLocked;
	}

	/**
	 * 工具栏设置Lock
	 */
	@Override
	public void setToolBarLock(boolean locked) {
		this.toolBarLocked = locked;
	}

	/**
	 * 关闭ウィンドウ
	 */
	@Override
	public void close() {
		// 編集されている場合、未保存画像を保存するか聞く
		if (!this.getDesignPane().getTable().getCmdInvoker().CanSave()) {
			// The prompt appears only when the command invoker's CanSave() returns false;
			// otherwise the window closes without asking.
			String[] cancels = new String[] { App.t("是"), App.t("否"), App.t("取消") };
			int choose = JOptionPaneEx.showOptionDialog(null, App.t("是否保存")+"?", App.t("提示"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, cancels, cancels[0]);
			// Indexes follow the button array. 0 saves and then closes whether or not the save
			// succeeded. 1 closes without saving. 2, or a negative result from dismissing the
			// dialog, returns and leaves the window open.
			if (choose == 0) {
				if (save()) {
					JOptionPane.showMessageDialog(this.parentDialog, App.t("保存成功")+"!");
				} else {
					JOptionPane.showMessageDialog(this.parentDialog, App.t("保存失败")+"!");
				}
			} else if (choose == 2 || choose < 0) {
				return;
			}
		}

		// ウィンドウを閉じる
		if (this.owner != null) {
			this.owner.confirm();
		}
	}

	/**
	 * ResizeEvent処理を外部トリガから実行可能とする<br>
	 */
	@Override
	public void fireResize() {
		// The scroll pane is revalidated so its layout is recomputed, then the design pane is
		// repainted to match.
		this.scrollPane.revalidate();
		this.designPane.repaint();
	}

	/**
	 * 表のサイズが変更された<br>
	 * 
	 */
	@Override
	public void tableSizeChanged() {
		// The design view is revalidated first so its size follows the table, then the scroll pane
		// so its scrollbars match the new size.
		this.designView.revalidate(); // 設計面の領域を再作成
		this.scrollPane.revalidate();
	}

}
