/*
 * Undoable command that points an EntityConnection at a new pair of endpoints: the constructor
 * records the connection's current from and to, doCmd installs the new pair and undoCmd puts back
 * the recorded one.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

public final class BindingCommand implements IBaseCmd {
	
	private EntityConnection holder = null;
	private BillFieldNode oldFirst = null;
	private BillFieldNode oldSecond = null;
	private BillFieldNode newFirst = null;
	private BillFieldNode newSecond = null;
	
	public BindingCommand(BillFieldNode from, BillFieldNode to, EntityConnection connection) {
		super();
		this.holder = connection;
		this.newFirst = from;
		this.newSecond = to;
		// The old endpoints are captured here, so undo restores the state at construction, not the
		// state just before doCmd.
		this.oldFirst = connection.from;
		this.oldSecond = connection.to;
	}

	public final boolean doCmd() {
		this.holder.from = this.newFirst;
		this.holder.to = this.newSecond;
		return true;
	}

	public final boolean undoCmd() {
		this.holder.from = this.oldFirst;
		this.holder.to = this.oldSecond;
		return true;
	}

}
