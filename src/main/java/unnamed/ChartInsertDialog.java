/*
 * Builds a modal dialog titled "插入图表" that lists the chart types from ChartTypeRegistry in a
 * JList, with confirm and cancel buttons. The package fields chartList and selectedIndex are left
 * for SelectConfirmListener and CancelListener7, which both receive this dialog.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JList;

public final class ChartInsertDialog extends JCentererDialog {
	
	JList chartList = null;
	/**
	 * Starts at -1, the value JList itself uses for no selection.
	 */
	int selectedIndex = -1;
	
	public ChartInsertDialog(Frame owner){
		super(owner,"插入图表",true);
		// The columns are a 10px margin, an 80px button, a 20px gap, an 80px button and a 10px
		// margin; the rows are 5px gaps around two rows of preferred height.
		this.setLayout(new FormLayout("fill:10px:none,fill:80px:none,fill:20px:none,fill:80px:none,fill:10px:none,","fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,"));
		Object[] chartTypes = ChartTypeRegistry.getChartTypes();
		this.chartList = new JList(chartTypes);
		// The list spans columns 2 to 4 of row 2, covering both button columns.
		this.add(this.chartList, new CellConstraints(2,2,3,1));
		JButton confirmButton = new JButton("确定");
		confirmButton.addActionListener(
				new SelectConfirmListener(this));
		this.add(confirmButton, new CellConstraints(2,4,1,1));
		JButton cancelButton = new JButton("取消");
		cancelButton.addActionListener(
				new CancelListener7(this));
		this.add(cancelButton, new CellConstraints(4,4,1,1));
		this.setSize(210,300);
	}
}
