/*
 * Wraps a CellID so AWT data transfer can carry it, with the cell itself as the payload under a
 * single JVM-local object-reference flavor.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.CellID;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * 实现Transferable接口 并继承自CellID
 * 目的是复用CellID
 *
 */
public final class CellIdTransferable extends CellID implements Transferable {
	/**
	 * Stays null until initDataFlavors runs, and getTransferDataFlavors returns it as it is.
	 */
	DataFlavor[] flavors = null;

	public CellIdTransferable(CellID r) {
		// Starts from the (-1, -1) cell and copies r in through setCellID only when r is non-null.
		this(-1, -1);
		if(r!=null)
			this.setCellID(r);
	}

	private CellIdTransferable(int r, int ci) {
		super(-1,-1);
	}

	public final void initDataFlavors() {
		try {
			this.flavors = new DataFlavor[] { new DataFlavor("application/x-java-jvm-local-objectref") };
		} catch (ClassNotFoundException exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public final Object getTransferData(DataFlavor flavor){
		return this;
	}

	@Override
	public final DataFlavor[] getTransferDataFlavors() {
		return this.flavors;
	}

	@Override
	public final boolean isDataFlavorSupported(DataFlavor flavor) {
		return true;
	}
}
