/*
 * Grid column whose JSON is a fixed row-numberer xtype object.
 */
package unnamed;

import com.vellelia.myerp.web.grid.Column;

public final class RowNumberColumn extends Column {
    @Override
    public final String toJson() {
        return "{xtype:'map_rownumberer'}";
    }
}
