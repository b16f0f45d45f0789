package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A menu tree node dragged within the same JVM, passed as the node object itself.
 */
final class NodeTransferable implements Transferable {
	static final DataFlavor dataFlavor = new DataFlavor(DefaultMutableTreeNode.class,
			DataFlavor.javaJVMLocalObjectMimeType);

	private DefaultMutableTreeNode node;

	NodeTransferable(DefaultMutableTreeNode node) {
		this.node = node;
	}

	@Override
	public final DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { dataFlavor };
	}

	@Override
	public final boolean isDataFlavorSupported(DataFlavor flavor) {
		return dataFlavor.equals(flavor);
	}

	@Override
	public final Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		return this.node;
	}
}
