package unnamed;

import com.vellelia.myerp.billform.grid2.IGridOptContext;
import com.vellelia.myerp.billform.grid2.IGridState;

import java.awt.event.MouseEvent;

/**
 * Resting state of the grid. BillFormGridMouseListener picks the next state on a press (resize,
 * tree, edit, select ...) and sets the cursor on moves, so nothing happens here; a release returns
 * to this state.
 */
public final class GridIdleState implements IGridState {
	private IGridOptContext optContext = null;

	public GridIdleState(IGridOptContext optContext) {
		this.optContext = optContext;
	}

	@Override
	public final void init() {
	}

	@Override
	public final void mouseMoved(GridArea area, MouseEvent event) {
	}

	@Override
	public final void mouseDragged(GridArea area, MouseEvent event) {
	}

	@Override
	public final void mouseReleased(GridArea area, MouseEvent event) {
		this.optContext.setState(this.optContext.getNormalState());
	}

	@Override
	public final void mousePressed(GridArea area, MouseEvent event) {
	}

	@Override
	public final void mouseClicked(GridArea area, MouseEvent event) {
	}

	@Override
	public final void mouseExited(GridArea area, MouseEvent event) {
	}

	@Override
	public final void mouseEntered(GridArea area, MouseEvent event) {
	}
}
