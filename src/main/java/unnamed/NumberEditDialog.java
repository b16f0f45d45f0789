/*
 * Dialog that edits one decimal value shown next to a label, with confirm and cancel buttons whose
 * listeners receive the dialog itself. Callers set the public fields, call initLayout to build the
 * components, then read the result from the same fields.
 */
package unnamed;

import com.vellelia.myerp.common.BKDecimalFormat;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class NumberEditDialog extends JCentererDialog {
	/**
	 * Read by initLayout, so change it before that call.
	 */
	public String sizeLabelText = "大小";
	
	// value entry:
	public double value = 0.0;

	// ui fields:
	DecimalTextField editor = null;
	
	// control button click
	public boolean confirmed = false;
	
	public NumberEditDialog(Component parentComponent, String title, boolean modal) {
		// Uses the nearest Frame ancestor of parentComponent as the owner; SwingUtilities returns
		// null when there is none.
		super((Frame)SwingUtilities.getAncestorOfClass(Frame.class, parentComponent), title, true);
	}

	public NumberEditDialog() {
		super();
	}

	/**
	 * Builds the whole UI. Must run after value and sizeLabelText are set, since both are copied
	 * into components here.
	 */
	public final void initLayout() {
		this.setLayout(new FormLayout("fill:pref:none", "fill:pref:none,fill:pref:none"));
		
        JPanel panel = new JPanel();
        // Five columns: 5px gaps around a 50px label column and a 100px editor column, with one
        // content row between 5px margins.
        panel.setLayout(new FormLayout("fill:5px:none,fill:50px:none,fill:5px:none,fill:100px:none,fill:5px:none", "fill:5px:none,fill:pref:none,fill:5px:none"));
        panel.add(new JLabel(sizeLabelText), new CellConstraints(2,2,1,1));
		editor = DecimalTextField.create(panel, null, false);
		// The editor starts with Double.toString text, e.g. 0.0 for the default value.
		String vtext = Double.toString(value);
		editor.setText(vtext);
		BKDecimalFormat format = editor.format;
		format.setMaximumFractionDigits(2);
		format.setGroupingUsed(false);
		panel.add(editor, new CellConstraints(4,2,1,1));

        JPanel panel_1 = new JPanel();
		// The growing first column pushes both buttons to the right edge.
		panel_1.setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none",
				"fill:pref:none,fill:5px:none"));
		JButton okdBtn = new JButton("确定");
		okdBtn.addActionListener(new DialogOkListener(this));
		panel_1.add(okdBtn, new CellConstraints(2, 1, 1, 1));
		JButton cancelBtn = new JButton("取消");
		cancelBtn.addActionListener(new DialogCancelListener2(this));
		panel_1.add(cancelBtn, new CellConstraints(4, 1, 1, 1));
		this.add(panel, new CellConstraints(1,1,1,1));
		this.add(panel_1, new CellConstraints(1,2,1,1));
		this.pack();
	} 

}
