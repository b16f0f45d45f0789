package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

import java.awt.Rectangle;

/**
 * Undoable move or resize of an entity on the relation canvas: doCmd gives it the new bounds and
 * undoCmd puts back the bounds it had before.
 */
public final class MoveEntityCmd implements IBaseCmd {
	private FormControl entity;
	private int x;
	private int y;
	private int width;
	private int height;
	private Rectangle oldBounds = null;

	public MoveEntityCmd(FormControl entity, int x, int y, int width, int height) {
		this.entity = entity;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	public final boolean doCmd() {
		this.oldBounds = this.entity.getBounds();
		this.entity.setBounds(this.x, this.y, this.width, this.height);
		return true;
	}

	@Override
	public final boolean undoCmd() {
		this.entity.setBounds(this.oldBounds.x, this.oldBounds.y, this.oldBounds.width, this.oldBounds.height);
		return true;
	}
}
