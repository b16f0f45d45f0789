package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.uicontroldesign.bill.prop.IPropPane;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Row and column property pane of the bill designer: shows the row properties of the first
 * selected row and the column properties of the first selected column of the current grid, and
 * hands edits to the designer for the whole selection.
 */
public final class GridPropertyPane2 extends PropertyTable implements IPropPane {

	private static GridPropertyPane2 instance = null;

	BillDesignPanel2 listener;
	private ControlGrid2 currentGrid = null;
	private CellSpan2 selectedSpan = null;
	private boolean notifyEnabled = true;
	private AbstractDesignChildPane ranksPane;

	private GridPropertyPane2() {
		this.addPropListener(new BillTableListener(this));
	}

	/** The shared pane, created on first call. */
	public static GridPropertyPane2 getInstance() {
		if (instance == null) {
			instance = new GridPropertyPane2();
		}
		return instance;
	}

	/** The shared pane, or null while none was created. */
	public static GridPropertyPane2 peekInstance() {
		return instance;
	}

	public final void setListener(BillDesignPanel2 designer) {
		this.listener = designer;
	}

	public final AbstractDesignChildPane getRanksProp() {
		if (this.ranksPane == null) {
			this.ranksPane = new ControlPropertyNode(this, "行列属性", "gridProp.gif");
		}
		return this.ranksPane;
	}

	@Override
	public final JComponent toComponent() {
		return this;
	}

	@Override
	public final void update(Object control) {
		this.clear();
		this.currentGrid = (ControlGrid2) control;
		this.selectedSpan = null;
		if (this.currentGrid != null) {
			this.selectedSpan = BillGridHelper.normalizeSpan(this.currentGrid.getGrid().getSelectedCellSpan());
			this.refresh();
		}
	}

	@Override
	public final void refresh() {
		if (this.currentGrid == null || this.selectedSpan == null) {
			return;
		}
		this.notifyEnabled = false;
		this.clear();
		BillFormTableModel2 model = this.currentGrid.getModel();
		BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(model);
		this.addTitleRow("ROW", "行属性");
		this.addPropertyRows(EControlProperty.rowPropertyList);
		this.addTitleRow("COLUMN", "列属性");
		this.addPropertyRows(EControlProperty.columnPropertyList);
		for (Iterator it = EControlProperty.rowPropertyList.iterator(); it.hasNext();) {
			EControlProperty property = (EControlProperty) it.next();
			this.setCellValueAt(property.toString(), helper.getRowProperty(property, this.selectedSpan.top));
		}
		for (Iterator it = EControlProperty.columnPropertyList.iterator(); it.hasNext();) {
			EControlProperty property = (EControlProperty) it.next();
			this.setCellValueAt(property.toString(), helper.getColumnProperty(property, this.selectedSpan.left));
		}
		this.notifyEnabled = true;
	}

	private void addPropertyRows(ArrayList properties) {
		for (Iterator it = properties.iterator(); it.hasNext();) {
			EControlProperty property = (EControlProperty) it.next();
			this.addPropertyRow(property.toString(), property.getPropertyKey(),
					CommonImplements.getImplement(property.getEditorType()), null, property.getOptions());
		}
	}

	/** Applies an edited value to the selected rows or columns through the designer. */
	final void fireChanged(EControlProperty property, Object value) {
		if (this.notifyEnabled && this.listener != null && this.currentGrid != null) {
			this.listener.GridPropertyChanged(this.currentGrid, property, this.selectedSpan, value);
		}
	}

	/** Row and column properties have no editor dialog: nothing is edited, null is returned. */
	static Object editPropertyValue(GridPropertyPane2 pane, String propertyName, JTable table, Object value) {
		return null;
	}
}
