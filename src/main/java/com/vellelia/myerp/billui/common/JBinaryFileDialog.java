/*
 * Modal dialog that asks for two Excel (.xls) file paths, one per row. The constructor fills the
 * two ExcelExportConfig entries, and init then builds the rows from them. The browse, OK and
 * cancel buttons each hand the dialog itself to a listener class. confirmed, path1 and path2 are
 * public and nothing here writes them, so the getters report only what other code stores.
 */
package com.vellelia.myerp.billui.common;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import unnamed.CancelButtonListener2;
import unnamed.OkButtonListener2;
import unnamed.FileSelectListener;
import unnamed.ActionListenerFileChooser;
import unnamed.ExcelExportConfig;


public class JBinaryFileDialog extends JCentererDialog {

	/**
	 * Index 0 describes the first row and index 1 the second; setEntry needs both slots
	 * constructed, which the constructor does first.
	 */
	public ExcelExportConfig[] entries = null;
	public JTextField path1Field = null;
	public JTextField path2Field = null;
	private JButton browse1Button = null;
	private JButton browse2Button = null;
	public boolean confirmed = false;

	public String path1 = null;
	public String path2 = null;

	public JBinaryFileDialog(Frame frame, String modelName) {
		super(frame, modelName, true);
		this.entries = new ExcelExportConfig[2];
		this.entries[0] = new ExcelExportConfig();
		this.entries[1] = new ExcelExportConfig();
		this.setEntry(0, "模板路径:", ".xls", "Excel", 0);
		this.setEntry(1, "保存路径:", ".xls", "Excel", 1);
		super.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}

	/**
	 * Must be called after construction, since the constructor builds no components; the text
	 * fields start from each entry's remark.
	 */
	public void init() {

		// Outer grid: one 400px column with the field panel in row 1 and the button panel in row
		// 2.
		FormLayout layout = new FormLayout("fill:400px:none", "fill:pref:none,fill:pref:none");
		this.setLayout(layout);

		// 10px gap columns surround the label (2), the text field (4, at least 200px and growing)
		// and the browse button (6); rows 2 and 4 hold the entries between 8px gaps.
		layout = new FormLayout("fill:10px:none,fill:pref:none,fill:10px:none,fill:200px:grow,fill:10px:none,fill:pref:none,fill:10px:none",   
				"fill:8px:none,fill:pref:none,fill:8px:none,fill:pref:none,fill:8px:none");

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(layout);
		this.add(mainPanel, new CellConstraints(1, 1, 1, 1));

		JPanel buttonPanel = new JPanel();
		// The growing first column pushes the OK and cancel buttons in columns 2 and 4 to the
		// right edge.
		layout = new FormLayout("fill:pref:grow,fill:pref:none,fill:10px:none,fill:pref:none",

				"fill:4px:none,fill:pref:none,fill:4px:none");
		buttonPanel.setLayout(layout);
		this.add(buttonPanel, new CellConstraints(1, 2, 1, 1));
		JLabel path1Label = new JLabel(this.entries[0].pathLabel);
		mainPanel.add(path1Label, new CellConstraints(2, 2, 1, 1));
		JLabel path2Label = new JLabel(this.entries[1].pathLabel);
		mainPanel.add(path2Label, new CellConstraints(2, 4, 1, 1));
		this.path1Field = new JTextField(this.entries[0].remark);
		mainPanel.add(this.path1Field, new CellConstraints(4, 2, 1, 1));
		this.path2Field = new JTextField(this.entries[1].remark);
		mainPanel.add(this.path2Field, new CellConstraints(4, 4, 1, 1));
		this.browse1Button = new JButton("...");
		mainPanel.add(this.browse1Button, new CellConstraints(6, 2, 1, 1));
		this.browse2Button = new JButton("...");
		mainPanel.add(this.browse2Button, new CellConstraints(6, 4, 1, 1));

		this.browse1Button.addActionListener(new ActionListenerFileChooser(this));
		this.browse2Button.addActionListener(new FileSelectListener(this));
		JButton okButton = new JButton("确定");
		JButton cancelButton = new JButton("取消");
		okButton.addActionListener(new OkButtonListener2(this));
		cancelButton.addActionListener(new CancelButtonListener2(this));
		buttonPanel.add(okButton, new CellConstraints(2, 2, 1, 1));
		buttonPanel.add(cancelButton, new CellConstraints(4, 2, 1, 1));
		this.pack();
	}

	public String getPath1() {
		return this.path1;
	}

	public String getPath2() {
		return this.path2;
	}

	public boolean isConfirmed() {
		return this.confirmed;
	}

	private void setEntry(int i, String pathLabel, String ext, String typeName, int mode) {
		this.entries[i].pathLabel = pathLabel;
		this.entries[i].extension = ext;
		this.entries[i].typeName = typeName;
		this.entries[i].mode = mode;
	}

	/**
	 * Opens a save chooser for entry num_file, filtered by its extension and type name, with its
	 * remark preselected as the file. A return of 1 is JFileChooser.CANCEL_OPTION and yields "";
	 * otherwise the absolute path of the selected file is returned.
	 */
	public static String chooseSavePath(JBinaryFileDialog parent, int num_file) {
		JFileChooser jfc = App.getStaticFileChooser(parent.entries[num_file].extension,
				parent.entries[num_file].typeName);
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfc.setDialogTitle("");
		jfc.setDialogType(JFileChooser.SAVE_DIALOG);
		jfc.setSelectedFile(new File(parent.entries[num_file].remark));

		int returnval = jfc.showSaveDialog(parent);
		if (returnval == 1) {
			return "";
		}
		String filePath = jfc.getSelectedFile().getAbsolutePath();
		return filePath;
	}

	/**
	 * Same as chooseSavePath, but as an open dialog with nothing preselected.
	 */
	public static String chooseOpenPath(JBinaryFileDialog parent, int num_file) {
		JFileChooser jfc = App.getStaticFileChooser(parent.entries[num_file].extension,
				parent.entries[num_file].typeName);
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfc.setDialogTitle("");

		int returnval = jfc.showOpenDialog(parent);
		if (returnval == 1) {
			return "";
		}
		String filePath = jfc.getSelectedFile().getAbsolutePath();
		return filePath;
	}
}
