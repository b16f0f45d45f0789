/*
 * OK handler that joins the grid's rows into a colon-separated formula string, stores it in the
 * owning dialog's formulaText and closes the dialog.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ComposeValueListener implements ActionListener {
    private LinkFormulaDialog owner;

    ComposeValueListener(LinkFormulaDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        LinkFormulaDialog thisDialog = this.owner;
    	LinkFormulaDialog thatDialog = this.owner;
    	
    	String formulaText = "";
    	BillFormTableModel2 model = thatDialog.grid.getModel();
        int rowCount = thatDialog.grid.getRowCount();
        // Row 0 is skipped, and so is any later row whose column 1 is blank; each other row adds
        // ":col1:col2", so rows (a,x) and (b,y) give ":a:x:b:y".
        for (int i = 1; i < rowCount; i++) {
        	if(StringUtil.isBlankOrStrNull(model.getValueAt(i, 1))) {
        		continue;
        	}
            formulaText = formulaText + ":" + model.getValueAt(i, 1) + ":" + model.getValueAt(i, 2);
         }
        
        // The substring drops the leading colon, giving "a:x:b:y"; with no usable rows formulaText
        // is set to the empty string, not null.
        if(!StringUtil.isBlankOrNull(formulaText)) {
        	formulaText = formulaText.substring(1);
        	thatDialog.formulaText = formulaText;
        }else {
        	thatDialog.formulaText = "";
        }
        
        thatDialog.dispose();
    }
}
