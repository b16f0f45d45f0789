/*
 * Builds and shows a modal dialog for picking a cell background color and a font color. Each color
 * has a button and a read-only text field whose background shows the current choice. create picks
 * the constructor that matches the designer's parent window. Both constructors then run initUi,
 * which stores the design pane, its table and the table's command invoker, and sets the default
 * colors to white and black. It then lays out the panels with FormLayout and gives each listener
 * this dialog. initUi ends with setVisible(true) on a modal dialog, so the call does not return
 * until the dialog is closed.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.printvo.IPrintDesigner;
import com.vellelia.myerp.printvo.PrintCmdInvoker;
import com.vellelia.myerp.printvo.PrintDesignPane;
import com.vellelia.myerp.printvo.PrintTable;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * 设置颜色对话框
 * 
 */
public final class CellColorDialog extends JCentererDialog {

	/**
	 * These fields are package-private, so code in the same package, such as the listener objects
	 * that get this dialog, can reach them. backColor and fontColor hold the current choices.
	 */
	PrintTable table = null;
	PrintDesignPane designPane = null;
	PrintCmdInvoker cmdInvoker = null;
	JTextField backPreview = null;
	JTextField fontPreview = null;
	Color backColor = null;
	Color fontColor = null;

	public static CellColorDialog create(IPrintDesigner pd) {
		CellColorDialog dialog = null;
		// The parent window must be a Frame or a JDialog, because any other window reaches the
		// JDialog cast.
		if (pd.getParentWnd() instanceof Frame) {
			dialog = new CellColorDialog((Frame) pd.getParentWnd(), pd);
		} else {
			dialog = new CellColorDialog((JDialog) pd.getParentWnd(), pd);
		}
		return dialog;
	}

	private CellColorDialog(JDialog dialog, IPrintDesigner pd) {
		super(dialog, "设置单元格颜色", true);
		initUi(pd);
	}

	private CellColorDialog(Frame frame, IPrintDesigner pd) {
		super(frame, "设置单元格颜色", true);
		initUi(pd);
	}

	private void initUi(IPrintDesigner pd) {

		this.designPane = pd.getDesignPane();
		this.table = this.designPane.getTable();
		this.cmdInvoker = this.table.getCmdInvoker();

		this.backColor = Color.white;
		this.fontColor = Color.black;

		FormLayout dialogLayout = new FormLayout("fill:pref:none", "fill:pref:none, fill:pref:none");
		getContentPane().setLayout(dialogLayout);

		JPanel colorPanel = new JPanel();
		{
			TitledBorder title = new TitledBorder(new EtchedBorder(), "颜色");
			colorPanel.setBorder(title);
		}

		// The middle 5px row is a spacer, so the font row goes in row 3.
		colorPanel.setLayout(new FormLayout("fill:pref:none", "fill:pref:none, fill:5px:none, fill:pref:none"));

		JPanel backColorPanel = new JPanel();
		backColorPanel.setLayout(new FormLayout("fill:pref:none,fill:pref:none", "fill:pref:none"));

		backPreview = new JTextField("\t背景颜色预览", 30);
		backPreview.setPreferredSize(new Dimension(150, 25));
		backPreview.setEditable(false);
		backPreview.setBackground(backColor);
		// The preview goes in column 2 and the button in column 1, so the button shows on the left
		// even though it is added second.
		backColorPanel.add(backPreview, new CellConstraints(2, 1, 1, 1));
		JButton backColorPick = new JButton("背景颜色");
		backColorPick.setPreferredSize(new Dimension(90, 25));
		backColorPick.addActionListener(new PrimaryColorPickListener(this));
		backColorPanel.add(backColorPick, new CellConstraints(1, 1, 1, 1));
		colorPanel.add(backColorPanel, new CellConstraints(1, 1, 1, 1));

		JPanel fontColorPanel = new JPanel();
		fontColorPanel.setLayout(new FormLayout("fill:pref:none,fill:pref:none", "fill:pref:none"));

		fontPreview = new JTextField("\t字体颜色预览", 30);
		fontPreview.setEditable(false);
		// As with the background preview, the chosen color is shown as the field's background.
		fontPreview.setBackground(fontColor);
		fontPreview.setPreferredSize(new Dimension(150, 25));
		fontColorPanel.add(fontPreview, new CellConstraints(2, 1, 1, 1));
		JButton fontColorPick = new JButton("字体颜色");
		fontColorPick.setPreferredSize(new Dimension(90, 25));
		fontColorPick.addActionListener(new SecondaryColorPickListener(this));
		fontColorPanel.add(fontColorPick, new CellConstraints(1, 1, 1, 1));

		colorPanel.add(fontColorPanel, new CellConstraints(1, 3, 1, 1));

		getContentPane().add(colorPanel, new CellConstraints(1, 1, 1, 1));

		JPanel dialogBntPanel = new JPanel();
		{
			dialogBntPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

			JButton saveBnt = new JButton("确定");
			saveBnt.addActionListener(new SaveDialogListener(this));
			saveBnt.setToolTipText("Save and exit");

			JButton cancelBnt = new JButton("取消");
			cancelBnt.addActionListener(new CancelDialogListener6(this));
			cancelBnt.setToolTipText("Exit without save");

			dialogBntPanel.add(saveBnt);
			dialogBntPanel.add(cancelBnt);
		}

		getContentPane().add(dialogBntPanel, new CellConstraints(1, 2, 1, 1));

		// The fixed 450x170 size, with resizing turned off, is what holds the two color rows and
		// the button bar.
		this.setSize(450, 170);
		this.setResizable(false);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// This comes last so every component and listener is in place before the modal loop
		// starts.
		this.setVisible(true);
	}

}
