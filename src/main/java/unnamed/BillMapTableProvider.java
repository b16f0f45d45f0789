/*
 * Abstract map-table provider that answers the key, bill ID and data source from a bill viewer.
 * startMap sets the viewer's mapping flag and endMap clears it, so the two bracket a mapping run.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.datamap.trans.base.impl.IMapTableProvider;

public abstract class BillMapTableProvider implements IMapTableProvider {

    protected BillViewer viewer = null;

    public BillMapTableProvider(BillViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public String getKey() {
        return viewer.getMetaKey();
    }

    /**
     * Prefers the meta table's bill-ID field, otherwise evaluates the expression "BillID". Any
     * result of 0 or less falls back to the document's own getBillID(); a field value of 0, for
     * example, yields the document's ID.
     */
    @Override
    public int getBillID() {
    	try {
	    	BillMetaField fld = this.viewer.getBillDoc().getMetaTable().getBillIDField();
	    	int billID;
			if(null == fld) {
	    		billID = VarUtil.toInt(this.viewer.evaluate("BillID", ""));
	    	}
	    	else {
	    		billID = VarUtil.toInt(viewer.getValue(fld));
	    	}
	    	if(billID <= 0) {
	    		billID = this.viewer.getBillDoc().getBillID();
	    	}
	    	return billID;
    	} catch (Throwable e) {
    		throw rethrow(e);
    	}
    }

    @Override
	public Object getDataSupportor() {
		return viewer;
	}

    @Override
    public void startMap() {
        viewer.setWFMapping(true);
    }

    @Override
    public void endMap() {
        viewer.setWFMapping(false);
    }

    // 原样抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
