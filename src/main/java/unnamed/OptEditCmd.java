/*
 * An undoable command that adds or removes one BillMetaUIOpt in the callback's collection and
 * mirrors the change in the manager view. doCmd does the chosen action and undoCmd the reverse,
 * each refreshing both panes afterwards. index carries the row between calls, so undoing a removal
 * reinserts at the original row.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;
import com.vellelia.myerp.uicontroldesign.opt.IOptCallBack;

public final class OptEditCmd implements IBaseCmd {
	
	private Object target = null;
	private int index = -1;
	private boolean addMode = false;
	private IOptCallBack callBack = null;
	
	public OptEditCmd(Object target, int index, boolean addMode ,IOptCallBack callBack) {
		this.target = target;
		this.index = index;
		this.addMode = addMode;
		this.callBack = callBack;
	}
	
	@Override
	public final boolean doCmd() {
		if(this.target == null){
			return false;
		}
		boolean ret = false;
		if(this.addMode){
			// A fresh add passes -1 as the row, leaving placement to the callback's newOpt.
			ret = this.addOpt(-1);
		}else{
			ret = this.removeOpt();
		}
		// A failed removal returns without refreshing either pane.
		if(!ret){
			return ret;
		}
		this.callBack.refreshManagerPane();
		this.callBack.refreshPropertyPane();
		return ret;
	}

	@Override
	public final boolean undoCmd() {
		if (this.addMode) {
			this.removeOpt();
		} else {
			this.addOpt(this.index);
		}
		this.callBack.refreshManagerPane();
		this.callBack.refreshPropertyPane();
		return true;
	}
	
	/**
	 * Removes by key only when the key is present. The view row is deleted at the stored index.
	 */
	private boolean removeOpt(){
		BillMetaUIOpt uiOpt = (BillMetaUIOpt) this.target;
		String key = uiOpt.Key;
		if (this.callBack.getUIOpts().exists(key)) {
			this.callBack.getUIOpts().Remove(key);
			this.callBack.delectOpt(index , -1);
			return true;
		}
		return false;
	}
	
	private boolean addOpt(int rowIndex) {
		BillMetaUIOptCollection uiOpts = this.callBack.getUIOpts();
		if (uiOpts != null) {
			uiOpts.Add((BillMetaUIOpt)this.target);
			// Stores the row newOpt reports, so a later undo or removal uses the right index.
			this.index = this.callBack.newOpt(rowIndex, -1, this.target);
		}
		return true;
	}

}
