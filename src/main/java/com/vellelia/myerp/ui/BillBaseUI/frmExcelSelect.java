/*
 * Shows a modal dialog listing the Excel reports stored on the server under a folder named by the
 * item key, and opens a chosen report with the desktop's default application. Setup resolves the
 * environment, fetches the server file names, makes sure a local temp folder exists, builds the
 * list and then the panel around it. Opening downloads a report into the temp folder only when no
 * local copy exists there, so later opens reuse that copy. Updating deletes the local copy, which
 * makes the next open download it again.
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

public class frmExcelSelect extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JList list;

	private JPanel frmPanel;

	private JButton reflashBut;

	private JButton openBut;

	/**
	 * Server folder for this item key, used both to list the report names and to download them.
	 */
	private String path;

	/**
	 * Local cache folder for this item key; downloaded copies stay here between opens.
	 */
	private String tempPath;

	private String[] sNames;

	private ImageIcon icon;

	/**
	 * Environment passed to every server call, taken from the bill viewer.
	 */
	private Env env;

	public frmExcelSelect(BillViewer oUIDoc, String sItemKey) throws Throwable {
		init(oUIDoc, sItemKey);
	}

	private void init(BillViewer oUIDoc, String sItemKey) throws Throwable {
		env = App.getEnv(oUIDoc);
		path = App.getConfigPath() + "\\Module\\SCM\\Reports\\" + sItemKey;
		sNames = BKMSysBase.getFileList(path, env);
		tempPath = App.getTmpPath() + "\\Module\\SCM\\Reports\\" + sItemKey;
		File files = new File(tempPath);
		// mkdirs creates missing parent folders too, so the first open of any report can write its
		// download here.
		if (!files.exists()) {
			files.mkdirs();
		}
		BillUIIconHelper iconHelper = BillUIIconHelper.getInstance();
		icon = iconHelper.getIcon("ExcelIcon.gif");
		// The list must exist before initPanel, because the panel wraps it in a scroll pane.
		initList();
		initPanel();
		this.setSize(new Dimension(492, 342));
		this.setContentPane(frmPanel);
		this.setLocation(300, 200);
		this.setModalityType(java.awt.Dialog.ModalityType.TOOLKIT_MODAL);
		this.setModal(true);
		this.setVisible(true);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
            	UnLoad();
            }
        });
	}

	private void initPanel() {
		frmPanel = new JPanel();

		// One growing row holds the list, a 5px gap follows, then the 20px button row at row 3,
		// then a 5px bottom gap.
		frmPanel.setLayout(new FormLayout("fill:pref:grow", "fill:pref:grow,fill:5px:none,fill:20px:none,fill:5px:none"));
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setSize(492, 342);
		frmPanel.add(scrollPane, new CellConstraints(1, 1, 1, 1));

		reflashBut = new JButton("更新");
		openBut = new JButton("打开");

		JPanel panel = new JPanel();
		// A 320px empty column pushes the two buttons into the right-hand 160px column.
		FormLayout layout = new FormLayout("fill:320px:none,fill:160px:none", "fill:20px:none");
		panel.setLayout(layout);
		final GridLayout gridLayout = new GridLayout(1, 2);
		JPanel innerPanel = new JPanel(gridLayout);
		gridLayout.setVgap(8);
		gridLayout.setHgap(10);
		innerPanel.add(reflashBut);
		innerPanel.add(openBut);
		panel.add(innerPanel, new CellConstraints(2, 1, 1, 1));
		frmPanel.add(panel, new CellConstraints(1, 3, 1, 1));
		openBut.addActionListener(this);
		reflashBut.addActionListener(this);
	}

	private void initList() throws Throwable {
		/** 初始化控件 */
		this.setTitle(App.t("查看报表"));
		DefaultListModel listModel = new DefaultListModel();
		/** list控件 */
		list = new JList(listModel);
		list.setCellRenderer(new CellRenderer());
		list.setFixedCellHeight(20);

		for (int i = 0; i < sNames.length; i++) {
			String fileName = sNames[i];

			// Any name containing ".xls" passes, so "a.xlsx" and "a.xls.bak" are listed too; other
			// names are dropped.
			if (fileName.indexOf(".xls") != -1) {
				// Key and value are both the file name, and open and update read the value.
				ListItem<String, String> oList = new ListItem<String, String>(fileName, fileName);
				listModel.addElement(oList);
			}
		}
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
					open();
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void open() {
		try {
			ListItem<String, String> oList = (ListItem<String, String>) list.getSelectedValue();
			if (oList == null) {
				JOptionPane.showMessageDialog(this, "请选择一张报表！");
				return;
			}
			// For a selected "Sales.xls" this gives "\Sales.xls", so the local file is tempPath
			// plus "\Sales.xls".
			String fileName = "\\" + oList.getValue();
			File excelFile = new File(tempPath + fileName);
			// The server is contacted only when no cached copy exists; an existing copy is opened
			// as it is, even if the server holds a newer one.
			if (!excelFile.exists()) {
				byte[] bytes = null;
				bytes = BKMSysBase.downLoadAbsFile(path + "\\" + fileName, env);
				FileUtil.writeFile(bytes, excelFile);
			}
			Desktop.getDesktop().open(excelFile);
		} catch (Throwable e1) {
			App.showErrorBox(e1);
		}
	}
	@SuppressWarnings("unchecked")
	private void update() {
		ListItem<String, String> oList = (ListItem<String, String>) list.getSelectedValue();
		if (oList == null) {
			JOptionPane.showMessageDialog(this, "请选择一张报表！");
			return;
		}
		String fileName = "\\" + oList.getValue();
		File excelFile = new File(tempPath + fileName);
		// If the cached copy cannot be deleted, most often because it is still open in another
		// program, the user is told and nothing changes.
		if (excelFile.exists() && !excelFile.delete()) {
			JOptionPane.showMessageDialog(this, "更新失败，请先关闭该报表！");
			return;
		}
		JOptionPane.showMessageDialog(this, "更新完成！");
	}

	public void UnLoad(){
		dispose();
	}

    /**
     * One label is reused for every cell; a null value keeps the text and icon set for the
     * previous cell.
     */
    class CellRenderer extends JLabel implements ListCellRenderer {

    	CellRenderer(){
            setOpaque(true);
        }
        public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
            if(value != null){
            	setText(value.toString());
                setIcon(icon);
            }
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            return this;
        }
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		// Both buttons share this listener, so the event source decides between update and open.
		if (reflashBut.equals(e.getSource())) {
			update();
		} else if (openBut.equals(e.getSource())) {
			open();
		}
	}
}
