package unnamed;

import com.vellelia.myerp.dev.ui.IActiveRowChangedListener;

import java.util.Iterator;
import java.util.List;

/**
 * Re-applies the formulas that read fields of a grid when that grid's active row changes.
 */
public final class ActiveRowListener implements IActiveRowChangedListener {
	private final GridFormulaDependencies owner;

	public ActiveRowListener(GridFormulaDependencies owner) {
		this.owner = owner;
	}

	@Override
	public final void activeRowChanged(int gridIndex, int row) throws Throwable {
		List dependencies = this.owner.buildDependencies();
		for (Iterator it = dependencies.iterator(); it.hasNext(); ) {
			GridFieldSet dependency = (GridFieldSet) it.next();
			if (dependency.isIndexHidden(gridIndex)) {
				dependency.applyValue(gridIndex, row);
			}
		}
	}
}
