/*
 * Shows a modal dialog that lists the Word print templates stored on the server for the current
 * bill type, and opens the selected one with the desktop's default application. init builds a
 * folder key from the bill's meta key, reads the server file list for that config folder and
 * creates a matching local cache folder under the temp path; initList and initPanel then build the
 * list and the buttons. open downloads a template into the cache only when no cached copy exists,
 * while update deletes the cached copy so that the next open downloads it again. Double-clicking
 * an item and the preview button both go through open.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillUIIconHelper;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.ui.VelleliaERACost.ListItem;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

public class frmWordSelect extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	private JList list;
	private JPanel frmPanel;
	private JButton reflashBut, openBut;

	/**
	 * path is the server-side template folder passed to BKMSysBase; tempPath is the local cache
	 * folder built from the same key.
	 */
	private String path, tempPath;
	private String[] sNames;
	private ImageIcon icon;
	private Env env;

	public frmWordSelect(final BillViewer oUIDoc) throws Throwable {
		init(oUIDoc);
	}

	private void init(final BillViewer oUIDoc) throws Throwable {
		this.env = oUIDoc.getEnv();

		// 标记Key
		String meteKey = oUIDoc.getMetaKey();

		// A key whose '|' comes after the first character is shortened. A StockBill key keeps the
		// text after the bar, prefixed with StockBill, so 'StockBillIn|Z' becomes 'StockBillZ'.
		// Any other key keeps the text before the bar, so 'X|Y' becomes 'X'. A key with no bar is
		// used whole.
		int i = meteKey.indexOf("|");
		if (!"".equals(meteKey) && i > 0) {
			if (meteKey.indexOf("StockBill") != -1) {
				meteKey = "StockBill" + meteKey.substring(i + 1, meteKey.length());
			} else {
				meteKey = meteKey.substring(0, i);
			}
		}

		this.path = App.getConfigPath() + "\\Module\\SCM\\Prints\\" + meteKey;

		this.sNames = BKMSysBase.getFileList(this.path, this.env);

		this.tempPath = App.getTmpPath() + "\\Module\\SCM\\Prints\\" + meteKey;
		// The cache folder is created up front so that open can write downloads into it without
		// checking for it.
		final File files = new File(this.tempPath);
		if (!files.exists()) {
			files.mkdirs();
		}

		BillUIIconHelper iconHelper = BillUIIconHelper.getInstance();
		this.icon = iconHelper.getIcon("WordIcon.gif");

		// initList must run before initPanel, because initPanel wraps the already-built list in
		// its scroll pane.
		this.initList();
		this.initPanel();

		this.setSize(new Dimension(492, 342));

		this.setContentPane(this.frmPanel);

		this.setLocation(300, 200);

		this.setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);
		this.setModal(true);
		this.setVisible(true);

		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				frmWordSelect.this.UnLoad();
			}
		});

	}

	private void initPanel() {
		this.frmPanel = new JPanel();

		// The one growing row holds the list, and the fixed 20px row between two 5px spacers holds
		// the button strip.
		this.frmPanel.setLayout(new FormLayout("fill:pref:grow", "fill:pref:grow,fill:5px:none,fill:20px:none,fill:5px:none"));

		JScrollPane scrollPane = new JScrollPane(this.list);
		scrollPane.setSize(492, 342);
		this.frmPanel.add(scrollPane, new CellConstraints(1, 1, 1, 1));

		// 编辑按钮 更新、预览
		this.reflashBut = new JButton("更新");
		this.openBut = new JButton("预览");

		JPanel panel = new JPanel();
		// The first 320px column stays empty, which pushes the two buttons to the right into the
		// 160px column.
		FormLayout layout = new FormLayout("fill:320px:none,fill:160px:none", "fill:20px:none");
		panel.setLayout(layout);

		GridLayout gridLayout = new GridLayout(1, 2);
		JPanel innerPanel = new JPanel(gridLayout);

		gridLayout.setVgap(8);
		gridLayout.setHgap(10);
		innerPanel.add(this.reflashBut);
		innerPanel.add(this.openBut);

		panel.add(innerPanel, new CellConstraints(2, 1, 1, 1));

		this.frmPanel.add(panel, new CellConstraints(1, 3, 1, 1));

		this.openBut.addActionListener(this);
		this.reflashBut.addActionListener(this);
	}

	private void initList() throws Throwable {
		setTitle(App.t("选择打印模板"));

		// 生成Model;
		DefaultListModel listModel = new DefaultListModel();

		// 生成List;
		this.list = new JList(listModel);
		this.list.setCellRenderer(this.new CellRenderer());
		this.list.setFixedCellHeight(20);

		// 添加选项
		for (int i = 0; i < this.sNames.length; i++) {
			String fileName = this.sNames[i];
			// Only names containing '.doc' are listed, and that test also admits '.docx' names;
			// the item's key and value are both the file name.
			if (fileName.indexOf(".doc") != -1) {
				ListItem<String, String> oList = new ListItem<String, String>(fileName, fileName);
				listModel.addElement(oList);
			}
		}

		// 构造监听器
		this.list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A left-button double-click previews the item, just as the preview button does.
				if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
					frmWordSelect.this.open();
				}
			}
		});

	}

	private void open() {
		try {
			// Both open and update act on the single selected item; when nothing is selected they
			// show a prompt and return.
			ListItem<String, String> oList = (ListItem<String, String>) this.list.getSelectedValue();
			if (oList == null) {
				JOptionPane.showMessageDialog(this, "请选择模板");
				return;
			}
			String fileName = "\\" + oList.getValue();
			File excelFile = new File(this.tempPath + fileName);
			// The server copy is fetched only when no cached file exists, so a later change on the
			// server shows up only after update has removed the cache.
			if (!excelFile.exists()) {
				byte[] bytes = null;
				bytes = BKMSysBase.downLoadAbsFile(this.path + "\\" + fileName, this.env);
				FileUtil.writeFile(bytes, excelFile);
			}

			Desktop.getDesktop().open(excelFile);
		} catch (Throwable e1) {
			App.showErrorBox(e1);
		}
	}

	private void update() {
		ListItem<String, String> oList = (ListItem<String, String>) this.list.getSelectedValue();
		if (oList == null) {
			JOptionPane.showMessageDialog(this, "请选择模板！");
			return;
		}

		String fileName = "\\" + oList.getValue();
		File excelFile = new File(this.tempPath + fileName);
		// Only the local cached copy is removed and nothing is downloaded here; the next open
		// fetches a fresh copy.
		if (excelFile.exists()) {
			excelFile.delete();
		}
		JOptionPane.showMessageDialog(this, "更新完成！");
	}

	public void UnLoad() {
		this.dispose();
	}

	class CellRenderer extends JLabel implements ListCellRenderer {
		CellRenderer() {
			this.setOpaque(true);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// One label instance is reused for every cell, so both colour branches are set each
			// time to keep one cell's selection look from carrying over to the next.
			if (value != null) {
				this.setText(value.toString());
				this.setIcon(frmWordSelect.this.icon);
			}

			if (isSelected) {
				this.setBackground(list.getSelectionBackground());
				this.setForeground(list.getSelectionForeground());
			} else {
				this.setBackground(list.getBackground());
				this.setForeground(list.getForeground());
			}
			return this;
		}
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Both buttons share this listener, which is registered in initPanel, and the event source
		// decides which action runs.
		if (this.reflashBut.equals(e.getSource())) {
			this.update();
		} else if (this.openBut.equals(e.getSource())) {
			this.open();
		}
	}
}
