/*
 * Grid column whose JSON is a fixed check-selection xtype object.
 */
package unnamed;

import com.vellelia.myerp.web.grid.Column;

public final class CheckSelectionColumn extends Column {
    @Override
    public final String toJson() {
        return "{xtype:'map_checkselectionmodel'}";
    }
}
