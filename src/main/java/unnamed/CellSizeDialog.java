/*
 * Modal dialog that edits the row height and cell width of the print table's current selection.
 * initialize takes the design pane, table and command invoker from the designer, resolves the
 * first selected cell, prefills both fields from it and then shows the dialog. applyValues is
 * package-visible and is not called in this file; it parses both fields, packs them into a
 * CellCoordinate, runs a CellSizeCommand through the table's invoker and repaints the pane. Its
 * boolean result reports whether the input was accepted.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.printvo.IPrintDesigner;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintCmdInvoker;
import com.vellelia.myerp.printvo.PrintDesignPane;
import com.vellelia.myerp.printvo.PrintTable;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public final class CellSizeDialog extends JCentererDialog
{
	private PrintTable table = null;
	private PrintCmdInvoker cmdInvoker = null;
	private PrintCell cell = null;
	private PrintDesignPane designPane = null;
	private JTextField heightField = null;
	private JTextField widthField = null;

	public CellSizeDialog(final JDialog owner, IPrintDesigner printDesigner) {
		super(owner, "设置大小", true);
		initialize(printDesigner);
	}

	public CellSizeDialog(final Frame owner, IPrintDesigner printDesigner) {
		super(owner, "设置大小", true);
		initialize(printDesigner);
	}

	/**
	 * This method initializes this
	 */
	private void initialize(IPrintDesigner printDesigner) {
		// The pane, table and invoker are kept in fields so applyValues can issue the command and
		// repaint without going back to the designer.
		designPane = printDesigner.getDesignPane();
		table = designPane.getTable();
		cmdInvoker = table.getCmdInvoker();
		table.getSelectedPrintCell().getMergedRowIndexes();
		PrintTableCellActions impl = new PrintTableCellActions(table);
		// Only the first cell of the selection supplies the prefilled values, so with a multi-cell
		// selection the height shown is that cell's row height.
		cell = impl.cellOf(table.getSelectedPrintCell().getFirstCell());

		FormLayout layout = new FormLayout("fill:pref:none", "fill:pref:none,fill:pref:none, fill:pref:none");
		getContentPane().setLayout(layout);
		JPanel panel = new JPanel();
		panel.setLayout(new FormLayout("fill:pref:none, fill:pref:none", "fill:pref:none"));
		panel.setBorder(new TitledBorder(new EtchedBorder(), "行高"));
		heightField = new JTextField(10);
		// Values are in tenths of a millimetre, as the label beside the field says.
		heightField.setText(cell.getRow().getRowheight().toString());
		panel.add(heightField, new CellConstraints(1, 1, 1, 1));
		panel.add(new JLabel("0.1毫米"), new CellConstraints(2, 1, 1, 1));
		getContentPane().add(panel, new CellConstraints(1, 1, 1, 1));
		panel = new JPanel();
		panel.setLayout(new FormLayout("fill:pref:none, fill:pref:none", "fill:pref:none"));
		panel.setBorder(new TitledBorder(new EtchedBorder(), "单元格宽"));
		widthField = new JTextField(10);

		CellSelection selectionCells = this.table.getSelectedPrintCell();

		// the width is only prefilled when a single cell is selected
		if (selectionCells.selectedCells.size() == 1) {
			widthField.setText(cell.getCellwidth().toString());
		} else {
			widthField.setText("");
		}
		panel.add(widthField, new CellConstraints(1, 1, 1, 1));
		panel.add(new JLabel("0.1毫米"), new CellConstraints(2, 1, 1, 1));
		getContentPane().add(panel, new CellConstraints(1, 2, 1, 1));
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		JButton btnOK = new JButton("确定");
		btnOK.addActionListener(new ConditionalDisposeListener(this));
		btnOK.setToolTipText("Save and exit");

		JButton btnCancel = new JButton("取消");
		btnCancel.addActionListener(new DisposeListener5(this));
		btnCancel.setToolTipText("Exit without save");

		btnPanel.add(btnOK);
		btnPanel.add(btnCancel);
		getContentPane().add(btnPanel, new CellConstraints(1, 3, 1, 1));
		setSize(180, 170);
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// The dialog was built modal (the true passed to super), so this call blocks until it is
		// closed, and the constructor returns only after that.
		setVisible(true);
	}

	/**
	 * When a non-empty field is not an integer, a message is shown and false is returned before
	 * any command runs. An empty field becomes -1; for example, height "50" with an empty width
	 * gives height 50 and weight -1.
	 */
	boolean applyValues() {
		CellCoordinate cellcoord = new CellCoordinate();
		Integer x = -1;
		Integer y = -1;
		Integer height;
		Integer weight;
		if (!heightField.getText().isEmpty()) {
			try {
				height = Integer.parseInt(heightField.getText());
			} catch (NumberFormatException e) {

				JOptionPane.showMessageDialog(null, "请输入整数");
				return false;
			}
		} else {
			height = -1;
		}

		if (!widthField.getText().isEmpty()) {
			try {
				weight = Integer.parseInt(widthField.getText());
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(null, "请输入整数");
				return false;
			}
		} else {
			weight = -1;
		}
		// The width value goes into row and the height into column, so any change here must match
		// how CellSizeCommand reads the coordinate.
		cellcoord.row = weight;
		cellcoord.column = height;
		CellSizeCommand cmd = new CellSizeCommand(table, cellcoord);
		// The change goes through the invoker rather than being made on the cells directly, which
		// keeps it on the table's command path.
		cmdInvoker.execute(cmd);
		designPane.repaint();
		return true;
	}

}
