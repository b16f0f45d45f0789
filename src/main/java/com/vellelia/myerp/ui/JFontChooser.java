/*
 * Shows a dialog for picking a font family, size, bold and italic, with a label that previews the
 * current choice. The constructor seeds the style fields from the given font or a default 12-point
 * one. It then builds the two InputList panels, the style check boxes, the preview and the
 * OK/Cancel buttons, and shows the dialog last. Every list or check-box event writes one of the
 * shared style fields on the outer dialog and calls updatePreview, which rebuilds the preview font
 * from those fields. After the dialog is disposed, callers read isConfirm to learn which button
 * closed it and getValueFont for the chosen font.
 */
package com.vellelia.myerp.ui;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JFontChooser extends JCentererDialog
{
	private static final long serialVersionUID = 1L;
	private static final String // 预览时说说话！
	PREVIEW_TEXT = "Preview Font";
	private JPreviewLabel preLab; // 预览的标签
	private InputList fontSizeInputList; // 字号
	private InputList fontNameInputList; // 字体名称

	private String[] fontTypeNames = null; // 可用字体名称
	private Integer[] fontSize = null;

	/**
	 * Shared with both InputList panels, whose list listeners write it; updatePreview and
	 * getValueFont read it.
	 */
	private String fontTypeNameStyle = null; // 当前字体名称
	private Integer fontSizeStyle = 10;
	/**
	 * Each of these two holds either Font.PLAIN (0) or its own style bit, so adding them or OR-ing
	 * them gives the same combined style.
	 */
	private Integer boldStyle = 0;
	private Integer italicStyle = 0;
	/**
	 * Nothing in this class changes the colour, so the preview text stays black.
	 */
	private Color colorStyle = Color.black;

	/**
	 * Becomes true only when OK is pressed; Cancel sets it false and closing the window leaves it
	 * false.
	 */
	private boolean confirm = false;

	Font font = null;

	public JFontChooser()
	{
		super((Frame) null, "设置字体", true);
		init();
	}

	public JFontChooser(Font initFont)
	{
		super((Frame) null, "设置字体", true);
		this.font = initFont;
		init();
	}

	private void init()
	{
		this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));

		if (this.font == null)
		{
			this.font = new Font("宋体", Font.PLAIN, 12);
		}
		// These fields must be set before the InputLists are built, because their constructors
		// read fontTypeNameStyle and fontSizeStyle to fill the text fields and pick the initial
		// list selection.
		this.fontTypeNameStyle = font.getName();
		this.fontSizeStyle = font.getSize();
		// Each flag is split out of the combined style: a bold italic font has style 3, giving
		// boldStyle 1 (Font.BOLD) and italicStyle 2 (Font.ITALIC).
		this.boldStyle = (font.getStyle() & Font.BOLD) != 0 ? Font.BOLD : Font.PLAIN;
		this.italicStyle = (font.getStyle() & Font.ITALIC) != 0 ? Font.ITALIC : Font.PLAIN;

		fontTypeNames = getFontNames();
		fontNameInputList = new InputList(fontTypeNames);

		fontSize = getFontSize();
		fontSizeInputList = new InputList(fontSize);

		// Three columns: the font name list, a 15-pixel gap, and the size list.
		FormLayout layout = new FormLayout("fill:pref:none, fill:15px:none, fill:pref:none", "fill:pref:none");
		JPanel pane = new JPanel();
		pane.setBorder(new TitledBorder(new EtchedBorder(), "字体"));
		pane.setLayout(layout);
		pane.add(fontNameInputList, new CellConstraints(1, 1, 1, 1));
		pane.add(fontSizeInputList, new CellConstraints(3, 1, 1, 1));
		this.getContentPane().add(pane);

		pane = new JPanel(new GridLayout(1, 3, 10, 5));
		pane.setBorder(new TitledBorder(new EtchedBorder(), "样式"));
		JCheckBox boldBx = new JCheckBox("粗体");
		boldBx.setToolTipText("Bold font");
		// setSelected runs before the listener is attached, so seeding the check box does not
		// trigger updatePreview.
		boldBx.setSelected(boldStyle == Font.BOLD);
		boldBx.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if (ItemEvent.SELECTED == e.getStateChange())
				{
					boldStyle = Font.BOLD;
				}
				else
				{
					boldStyle = Font.PLAIN;
				}

				updatePreview();
			}
		});
		pane.add(boldBx);
		JCheckBox italicBx = new JCheckBox("斜体");
		italicBx.setToolTipText("Italic font");
		italicBx.setSelected(italicStyle == Font.ITALIC);
		italicBx.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if (ItemEvent.SELECTED == e.getStateChange())
				{
					italicStyle = Font.ITALIC;
				}
				else
				{
					italicStyle = Font.PLAIN;
				}

				updatePreview();
			}
		});
		pane.add(italicBx);

		this.getContentPane().add(pane);

		pane = new JPanel();
		pane.setBorder(new TitledBorder(new EtchedBorder(), "预览"));

		preLab = new JPreviewLabel(PREVIEW_TEXT);
		// The preview starts with the passed font itself rather than going through updatePreview,
		// so it shows that font's exact name, style and size.
		preLab.setFont(this.font);// 初始化字体效果
		pane.add(preLab);
		this.getContentPane().add(pane);

		pane = new JPanel();
		pane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		JButton OKBtn = new JButton("确定");
		OKBtn.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				confirm = true;
				dispose();
			}
		});
		OKBtn.setToolTipText("Save and exit");
		pane.add(OKBtn);
		JButton CancelBtn = new JButton("取消");
		CancelBtn.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				confirm = false;
				dispose();
			}
		});
		CancelBtn.setToolTipText("Exit without save");
		pane.add(CancelBtn);
		this.getContentPane().add(pane);

		// Showing the dialog is the last step of init, so all controls and listeners exist before
		// the user can act on them.
		this.setSize(350, 400);
		this.setResizable(false);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setVisible(true);
	}

	public boolean isConfirm()
	{
		return confirm;
	}

	public Font getValueFont()
	{
		// The style flags are OR-ed: bold 1 with italic 2 gives style 3.
		return new Font(fontTypeNameStyle, boldStyle | italicStyle, fontSizeStyle);
	}

	/**
	 * 更改预览
	 */
	public void updatePreview()
	{
		// Adding the flags matches OR-ing them because Font.BOLD and Font.ITALIC occupy different
		// bits; the new font replaces the label's current one.
		Font font = new Font(this.fontTypeNameStyle, this.boldStyle + this.italicStyle, fontSizeStyle);
		this.preLab.setForeground(colorStyle);
		this.preLab.setFont(font);
	}

	// 输入序列
	class InputList extends JPanel
	{
		private static final long serialVersionUID = 1L;
		JTextField textField; // 输入框
		JList list; // 可选框
		JScrollPane scroll;

		/**
		 * Builds the font-name panel: a text field above a scrolled list of family names, both
		 * seeded from fontTypeNameStyle. If that name is not among the families, the list starts
		 * unselected while the field still shows the name.
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public InputList(String[] data)
		{
			FormLayout layout = new FormLayout("fill:pref:none", "fill:pref:none, fill:pref:none");
			this.setLayout(layout);
			textField = new JTextField(17); // 初始化字体名称框
			textField.setText(fontTypeNameStyle);
			this.add(textField, new CellConstraints(1, 1, 1, 1));

			list = new JList(data); // 显示字体名称位列
			scroll = new JScrollPane(list);
			list.setVisibleRowCount(8);
			// The initial selection is made before the listener is attached, so it does not fire
			// updatePreview.
			list.setSelectedValue(fontTypeNameStyle, true); // 初始化选择字体名称

			list.addListSelectionListener(new ListSelectionListener()
			{
				@Override
				public void valueChanged(ListSelectionEvent e)
				{
					// Only list selections change the style, and text typed into the field is
					// never read back. The chosen name passes through the text field before it is
					// stored in the outer dialog's field.
					textField.setText((list.getSelectedValue().toString()));
					fontTypeNameStyle = textField.getText();
					updatePreview();
				}
			});
			this.add(scroll, new CellConstraints(1, 2, 1, 1));
		}

		/**
		 * Builds the size panel the same way, with the list holding the fixed sizes from
		 * getFontSize and the field showing fontSizeStyle. A starting size such as 13, which is
		 * not in the list, leaves the list unselected.
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public InputList(Integer[] data)
		{

			FormLayout layout = new FormLayout("fill:pref:none", "fill:pref:none, fill:pref:none");
			this.setLayout(layout);
			textField = new JTextField(10); // 初始化字号框
			textField.setText(fontSizeStyle.toString());
			this.add(textField, new CellConstraints(1, 1, 1, 1));

			list = new JList(data); // 显示字号列表
			scroll = new JScrollPane(list);
			list.setVisibleRowCount(8);
			list.setSelectedValue(fontSizeStyle, true); // 初始化选择字号

			list.addListSelectionListener(new ListSelectionListener()
			{
				@Override
				public void valueChanged(ListSelectionEvent e)
				{
					textField.setText((list.getSelectedValue().toString()));
					// The text was just set from the selected Integer, so parsing it back yields
					// that same size.
					fontSizeStyle = Integer.parseInt(textField.getText());
					updatePreview();
				}
			});

			this.add(scroll, new CellConstraints(1, 2, 1, 1));
		}

		/**
		 * Both getters return the outer dialog's shared fields, not values held by this panel.
		 */
		public String getFontTypeNameStyle()
		{
			return fontTypeNameStyle;
		}

		public Integer getFontSizeStyle()
		{
			return fontSizeStyle;
		}
	}

	// 预览标签
	class JPreviewLabel extends JLabel
	{

		private static final long serialVersionUID = 1L;

		/**
		 * setOpaque(true) is needed for the white background to be painted. The fixed preferred
		 * size keeps the label at 300 by 50 pixels whatever font it shows.
		 */
		public JPreviewLabel(String text)
		{
			super(text, JLabel.CENTER);
			this.setBackground(Color.white);
			this.setForeground(Color.black);

			this.setOpaque(true);
			this.setBorder(new LineBorder(Color.black));
			this.setPreferredSize(new Dimension(300, 50));
		}

	}

	/**
	 * 获取PC机中文字字库名
	 * 
	 * @return 可用字库名数组
	 */
	private String[] getFontNames()
	{
		// Family names are used so that each entry fits the name argument of new Font in
		// updatePreview and getValueFont.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] fontTypeNames = ge.getAvailableFontFamilyNames();
		return fontTypeNames;

	}

	private Integer[] getFontSize()
	{
		// A new array is made on each call; these are the only sizes the list offers.
		Integer[] fontSizes = new Integer[]
		{ 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72 };

		return fontSizes;
	}

}
