/*
 * Table cell editor panel for picking a color. A wide button shows the current color as its
 * background, or a formula as text. An arrow button sits beside it, and optionally a third button
 * wired to FormulaEditAction2. Either of the first two opens a popup that holds a clear entry, a
 * ColorGridPanel and a more-colors entry, each given this editor as its target. A chosen color
 * comes back through applyColor, which updates colorText, hides the popup and ends the table edit.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.IFormulaEdit;
import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.skin.windows.WindowsArrowButton;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public final class ColorCellEditor extends JPanel implements ColorCallback,
		ActionListener {
	JButton formulaButton = null;
	JButton arrowButton = null;
	public JButton extraButton = null;
	/**
	 * Value text: empty, a formula string, or the PropertyTools string form of a color.
	 */
	public String colorText = "";
	JPopupMenu colorMenu = null;
	IFormulaEdit formulaEditor = null;
	boolean showExtraButton = false;
	JTable table = null;
	Object value = null;
	String text = "";

	public ColorCellEditor(boolean showExtraButton) {
		this.showExtraButton = showExtraButton;

		if (this.colorMenu == null) {
			this.colorMenu = new JPopupMenu();
			// Three rows between 4px side margins: a 15px row for the clear entry, a growing row
			// for the color grid and a 15px row for the more-colors entry.
			FormLayout layout = new FormLayout(
					"fill:4px:none,fill:0px:grow,fill:4px:none",
					"fill:15px:none,fill:0px:grow,fill:15px:none");
			this.colorMenu.setLayout(layout);

			JMenuItem noColorItem = new JMenuItem("无颜色");
			noColorItem.setBorder(null);
			noColorItem.addActionListener(new ClearFormulaAction(this));
			this.colorMenu.add(noColorItem, new CellConstraints(2, 1, 1, 1));
			ColorGridPanel colorGridPanel = new ColorGridPanel(this);
			this.colorMenu.add(colorGridPanel, new CellConstraints(2, 2, 1,
					1));
			JMenuItem moreColorsItem = new JMenuItem("更多颜色");
			moreColorsItem.setBorder(null);
			moreColorsItem.setPreferredSize(new Dimension(40, 25));
			moreColorsItem.addActionListener(new PickColorAction(this));
			this.colorMenu.add(moreColorsItem, new CellConstraints(2, 3, 1, 1));
		}

		// With the extra button the panel has three columns (growing, 20px, 20px), otherwise two
		// (growing, 20px); in both cases there is one 20px row.
		if (showExtraButton) {
			setLayout(new FormLayout(
					"fill:0px:grow,fill:20px:none,fill:20px:none",
					"fill:20px:none"));
			add(getFormulaButton(), new CellConstraints(1, 1, 1, 1));
			add(getArrowButton(), new CellConstraints(2, 1, 1, 1));
			if (this.extraButton == null) {
				this.extraButton = new JButton();
				this.extraButton.addActionListener(new FormulaEditAction2(this));
			}
			add(this.extraButton, new CellConstraints(3, 1, 1, 1));
		} else {
			setLayout(new FormLayout("fill:0px:grow,fill:20px:none",
					"fill:20px:none"));
			add(getFormulaButton(), new CellConstraints(1, 1, 1, 1));
			add(getArrowButton(), new CellConstraints(2, 1, 1, 1));
		}
		addMouseListener(new HidePopupMouseListener(this));
	}

	private JButton getFormulaButton() {
		if (this.formulaButton == null) {
			this.formulaButton = new ColorButton();
			// setButtonColor reads formulaButton, so the field must be assigned before this call;
			// a null color paints it white.
			setButtonColor(null);
			this.formulaButton.setBorder(null);
			this.formulaButton.addActionListener(this);
		}
		return this.formulaButton;
	}

	private JButton getArrowButton() {
		if (this.arrowButton == null) {
			this.arrowButton = new WindowsArrowButton(5);
			this.arrowButton.setBorder(null);
			this.arrowButton.addActionListener(this);
		}
		return this.arrowButton;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if (this.colorMenu == null) {
			return;
		}

		this.colorMenu.setPreferredSize(new Dimension(150, 120));
		this.colorMenu.show(this, 0, this.formulaButton.getHeight());
	}

	/**
	 * JTable stops the current editor before it tries to edit the invalid cell -1,-1; nothing
	 * happens when no table is set or it is not editing.
	 */
	void stopEditing() {
		if ((this.table != null) && (this.table.isEditing()))
			this.table.editCellAt(-1, -1);
	}

	/**
	 * Three cases: blank shows no text on a white button; a formula (per BillNormal.IsFormula) is
	 * shown as text on white; any other value is parsed into a color and shown only as the
	 * background, with no text.
	 */
	public final void setValueText(String colorValue) {
		if (StringUtil.isBlankOrNull(colorValue)) {
			this.colorText = "";
			this.formulaButton.setText(this.colorText);
			setButtonColor(null);
			return;
		}
		if (BillNormal.IsFormula(colorValue)) {
			this.colorText = colorValue;
			this.formulaButton.setText(this.colorText);
			setButtonColor(null);
			return;
		}
		this.colorText = colorValue;
		this.formulaButton.setText("");
		setButtonColor(PropertyTools.stringToColor(colorValue));
	}

	void setButtonColor(Color color) {
		this.formulaButton.setBackground(color == null ? Color.WHITE
				: color);
	}

	@Override
	public final void applyColor(Color color) {
		setButtonColor(color);
		this.colorText = PropertyTools.colorToString(color);
		this.colorMenu.setVisible(false);
		stopEditing();
	}
}
