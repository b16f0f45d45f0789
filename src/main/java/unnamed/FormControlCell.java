/*
 * Pairs a form control with either its row and column or a marked flag. Each constructor sets only
 * its own fields, leaving the others at 0 or false, and neither uses its cmd argument.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormControl;

final class FormControlCell {
    public IBillFormControl control = null;
    public boolean marked = false;
    public int column = 0;
    public int row = 0;

    public FormControlCell(BillFormPanelCmd cmd, IBillFormControl control, int row, int column) {
        this.control = control;
        this.row = row;
        this.column = column;
    }

    public FormControlCell(BillFormPanelCmd cmd, IBillFormControl control, boolean marked) {
        this.control = control;
        this.marked = marked;
    }
}
