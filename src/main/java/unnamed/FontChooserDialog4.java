/*
 * Modal dialog for picking the font of print table cells. create picks the JDialog or Frame
 * constructor from the designer's parent window, and both run initUi. initUi seeds the
 * package-visible fields from the single selected cell's style, or from fixed defaults. It then
 * builds the two font lists, the style check boxes, the colour combo, the preview and the buttons,
 * and shows the dialog. Each listener gets this dialog, and updatePreview redraws the preview
 * label from the current field values. The OK button's SaveListener and the Cancel button's
 * DisposeListener also receive the dialog.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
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
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public final class FontChooserDialog4 extends JCentererDialog {

	PrintTable printTable = null;

	PrintDesignPane designPane = null;

	PrintCmdInvoker cmdInvoker = null;

	private FontPreviewLabel previewLabel;

	private ListSelectPanel fontNameBox;

	private ListSelectPanel fontSizeBox;

	private String[] fontNames = null;

	private Integer[] fontSizes = null;

	String fontName = null;

	Integer fontSize = 10;

	/**
	 * boldFlag and italicFlag hold AWT style bits (Font.BOLD is 1, Font.ITALIC is 2), so combining
	 * them gives the full style. underlineFlag is kept separately because Font has no underline
	 * style bit.
	 */
	Integer boldFlag = Font.PLAIN;

	Integer italicFlag = Font.PLAIN;

	Integer underlineFlag = 0;

	Color fontColor = Color.black;

	private Font font = null;
	private int styleMask = 63;

	public static FontChooserDialog4 create(IPrintDesigner designer) {
		Frame parentFrame = null;
		FontChooserDialog4 dlg = null;
		// Any parent window that is not a Frame is treated as a JDialog.
		if (designer.getParentWnd() instanceof Frame) {
			parentFrame = (Frame) designer.getParentWnd();
			dlg = new FontChooserDialog4(parentFrame, designer);
		} else {
			JDialog parentDlg = (JDialog) designer.getParentWnd();
			dlg = new FontChooserDialog4(parentDlg, designer);
		}

		return dlg;
	}

	private FontChooserDialog4(JDialog parent, IPrintDesigner designer) {
		super(parent, "字体选择", true);
		this.initUi(designer);
	}

	private FontChooserDialog4(Frame parent, IPrintDesigner designer) {
		super(parent, "字体选择", true);
		this.initUi(designer);
	}

	private void initUi(IPrintDesigner designer) {
		this.designPane = designer.getDesignPane();
		this.printTable = this.designPane.getTable();
		this.cmdInvoker = this.printTable.getCmdInvoker();
		CellSelection selection = this.printTable.getSelectedPrintCell();
		// Only a selection of exactly one cell seeds the fields from that cell's style. Zero or
		// several cells fall back to a 12-point, plain, black default.
		if (selection.selectedCells.size() == 1) {
			IntPair2 topLeft = (IntPair2) selection.selectedCells.get(0);
			PrintCellStyle buffer = new PrintCellStyle(this.printTable,
					topLeft, this.styleMask);
			this.fontName = buffer.fontName;
			this.fontSize = VariantConvertor.toInt(buffer.fontSize);
			this.boldFlag = buffer.bold;
			this.italicFlag = buffer.italic;
			this.underlineFlag = buffer.underline;
			this.fontColor = Formatter2.toColor(buffer.textColor);
		} else {
			this.fontName = "宋体";
			this.fontSize = 12;
			this.boldFlag = Font.PLAIN;
			this.italicFlag = Font.PLAIN;
			this.underlineFlag = 0;
			this.fontColor = Color.black;
		}
		// ORing the flags combines the styles; for example, bold 1 and italic 2 give style 3,
		// bold-italic.
		this.font = new Font(this.fontName, this.boldFlag | this.italicFlag,
				this.fontSize);
		getContentPane()
				.setLayout(
						new BoxLayout(
								FontChooserDialog4.this.getContentPane(), BoxLayout.Y_AXIS));

		new FontListProvider();
		this.fontNames = FontListProvider.getFontNames();
		// fontSizeBox is built from the font names and fontNameBox from the sizes. The layout puts
		// the first in column 1 and the second in column 3, with a 15-pixel gap column between
		// them.
		this.fontSizeBox = new ListSelectPanel(this, this.fontNames);
		this.fontSizes = FontListProvider.getFontSizes();
		this.fontNameBox = new ListSelectPanel(this, this.fontSizes);
		FormLayout layout = new FormLayout(
				"fill:pref:none, fill:15px:none, fill:pref:none",
				"fill:pref:none"
		);
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(new EtchedBorder(), "字体"));
		panel.setLayout(layout);
		panel.add(this.fontSizeBox, new CellConstraints(1, 1, 1, 1));
		panel.add(this.fontNameBox, new CellConstraints(3, 1, 1, 1));
		this.getContentPane().add(panel);
		panel = new JPanel(new GridLayout(1, 3, 10, 5));
		panel.setBorder(new TitledBorder(new EtchedBorder(), "样式"));
		JCheckBox boldBox = new JCheckBox("粗体");
		boldBox.setToolTipText("Bold font");
		// Each check box starts checked when its flag equals the matching value: 1 for bold, 2 for
		// italic, 1 for underline.
		boldBox.setSelected(this.boldFlag == 1);
		boldBox.addItemListener(new OwnerFlagToggleListener(this));
		panel.add(boldBox);
		JCheckBox checkBox = new JCheckBox("斜体");
		checkBox.setToolTipText("Italic font");
		checkBox.setSelected(this.italicFlag == 2);
		checkBox.addItemListener(new ModeToggleListener(this));
		panel.add(checkBox);
		checkBox = new JCheckBox("下划线");
		checkBox.setToolTipText("Underline font");
		checkBox.setSelected(this.underlineFlag == 1);
		checkBox.addItemListener(new CheckStateListener(this));
		panel.add(checkBox);
		this.getContentPane().add(panel);
		JLabel colorLabel = new JLabel("   颜色:   ");
		ColorComboBox colorBox = new ColorComboBox();
		colorBox.setMaximumRowCount(10);
		Color color = this.fontColor;
		// When the current colour is not a key of indexMap, the combo keeps its default
		// selection.
		Object colorIndex = colorBox.indexMap.get(color);
		if (colorIndex != null) {
			colorBox.setSelectedIndex(((Integer) colorIndex).intValue());
		}
		Dimension size = colorBox.getPreferredSize();
		// Only the height is forced to 30 pixels; the preferred width is kept.
		size.height = 30;
		colorBox.setPreferredSize(size);
		colorBox.addItemListener(new ItemSelectionListener(this));
		JPanel colorPanel = new JPanel();
		colorPanel.setLayout(new BoxLayout(colorPanel, BoxLayout.X_AXIS));
		colorPanel.add(colorLabel);
		colorPanel.add(colorBox);
		this.getContentPane().add(colorPanel);
		panel = new JPanel();
		panel.setBorder(new TitledBorder(new EtchedBorder(), "预览"));
		this.previewLabel = new FontPreviewLabel(this, "Preview Font");
		this.previewLabel.setFont(this.font);
		panel.add(this.previewLabel);
		this.getContentPane().add(panel);
		panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton("确定");
		okButton.addActionListener(new SaveListener(this));
		okButton.setToolTipText("Save and exit");
		panel.add(okButton);
		JButton cancelButton = new JButton("取消");
		cancelButton.addActionListener(new DisposeListener(this));
		cancelButton.setToolTipText("Exit without save");
		panel.add(cancelButton);
		this.getContentPane().add(panel);
		this.setSize(350, 400);
		this.setResizable(false);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// For a modal dialog this call blocks until the dialog is closed, so the constructor and
		// create return only afterwards.
		this.setVisible(true);
	}

	public final void updatePreview() {
		// Adding the flags gives the same style as ORing them, because bold and italic use
		// different bits: 1 + 2 = 3.
		Font font = new Font(this.fontName, this.boldFlag.intValue()
				+ this.italicFlag.intValue(), this.fontSize.intValue());
		this.previewLabel.setForeground(this.fontColor);
		this.previewLabel.setFont(font);
	}
}
