/*
 * Tree data source that ignores the row set it is given and returns a new empty NodeTree on every
 * call.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.dataaccess.ITreeDataCreator;

public final class EmptyTreeDataCreator implements ITreeDataCreator {
	public EmptyTreeDataCreator(final BKRowSet rs) {
		super();
	}

	@Override
	public final NodeTree getTree() {
		return new NodeTree();
	}
}
