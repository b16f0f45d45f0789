/*
 * ITreeDataCreator that builds a TreeDataBuilder over the viewer's bill document when constructed
 * and passes each getTree call, including any SQLException, on to it.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.datamap.dataaccess.ITreeDataCreator;

import java.sql.SQLException;

public final class TreeDataWrapper implements ITreeDataCreator {
	private ITreeDataCreator treeCreator = null;
	
	public TreeDataWrapper(BillViewer billViewer){
		// The bill document is fetched only once, here.
		this.treeCreator = new TreeDataBuilder(billViewer.getBillDoc());
	}
	
	public final NodeTree getTree() throws SQLException {
		return this.treeCreator.getTree();
	}

}
