/*
 * Shows a label and an auto-search combo that lists the bill form's controls, and selects the
 * chosen control in the form. At construction the panel registers itself as the element
 * container's listener. reloadControls must run once before add, change and delete events rebuild
 * the list, because the ready flag gates them. Choosing an entry clears the form selection,
 * selects that control, makes it current and scrolls it into view.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.IElementContainerListener;
import com.vellelia.myerp.billform.autocombo.IAutoSearchComboListener;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final  class ControlListPanel2 extends JPanel implements IElementContainerListener, IAutoSearchComboListener {

	AutoSearchCombo controlCombo = null;

	private FilterableListModel controlListModel = null;

	BillForm billForm = null;
	
	//是否加载好
	private boolean ready = false;

	public ControlListPanel2( BillForm billForm ) {
		this.billForm = billForm;

		// Two columns, with the label at its preferred width and the combo taking the remaining
		// space, in a single 25px row.
		this.setLayout( 
				new FormLayout( "fill:pref:none,fill:0px:grow", "fill:25px:none" ) );

		controlListModel = new FilterableListModel();

		controlCombo = new AutoSearchCombo( this, false );
		controlCombo.setItemSource( controlListModel );
		controlCombo.addSearchListener( this );

		JLabel label = new JLabel( "控件列表  " );
		label.setOpaque(false);
		this.add( label, new CellConstraints( 1, 1, 1, 1 ) );

		this.add( controlCombo, new CellConstraints( 2, 1, 1, 1 ) );

		//设置组件透明
		this.setOpaque( false );
		
		this.billForm.getElementContainer().setListener( this );
	}

	
	/*
	 * 限制宽度
	 */
	@Override
	public final Dimension getMaximumSize() {
		// Width is pinned to 200 so container layouts cannot stretch the panel, while the height
		// from the superclass is kept.
		Dimension d = super.getMaximumSize();
		d.width = 200;
		return d;
	}

	/**
	 * 单据控件列表点击时，
	 */
	@Override
	public final void fireDataChanged() {
		Object obj = controlCombo.comboUi.getSelectedValue();
		if ( obj != null ) {
			// The selected value is cast to String and used as the control key for the lookup
			// below.
			String controlKey = (String) obj;
			
			ElementContainer e = this.billForm.getElementContainer();
			
			IBillFormControl ctrl = e.getControl(controlKey);
			
			if (ctrl != null) {
				IBillFormPanel bfp = ctrl.getOwnerPanel();
				
				// Only controls on a panel of type 0 that is not split get selected. A control on
				// any other panel makes the click a no-op.
				if (bfp != null && bfp.getPanelType() == 0 && !bfp.isSplitted() ) {
					BaseBillFormSelectionModel model = e.getSelectionModel();
					model.clear(); //先清除选择的
					
					model.addControl( ctrl );
					e.setCurrentControl( ctrl );
					
					//最后确保可视
					billForm.ensureVisible(ctrl);
					
				    billForm.repaint();

				}
			}
			
		}
	}

	/**
	 * 加载控件到list中去
	 * 
	 */
	public final void reloadControls() {
		// The combo's selection and search text are reset together with the item list, so each
		// reload starts with no selection and an empty filter.
		controlCombo.setSelectedValue(null);

		controlCombo.setSearchText("");
		
		controlListModel.clearItems();
		
		ElementContainer e= billForm.getElementContainer();
		
		Iterator it = e.controlIterator();

		while ( it.hasNext() ) {

			IBillFormControl ctrl = (IBillFormControl) it.next();
			// 不加载有联动关系倒的控件
			if ( !ctrl.isBuddyControl() ) {
				String ctrlKey = ctrl.getKey();
				String caption = ctrl.getCaption();
				// Both text arguments are the key and caption joined by a comma, so key f1 with
				// caption Amount gives f1,Amount.
				LabelledValue lv = new LabelledValue(ctrlKey, ctrlKey + ","
						+ caption, ctrlKey +  "," + caption );

				controlListModel.addItem( lv );
			}
		}
		
		// Set only after the first full load, so container events that arrive earlier are ignored.
		ready = true;
		
	}

	@Override
	public final void fireControlAdded(IBillFormControl ctrl) {
		// Each add, change or delete triggers a full rebuild of the list rather than an
		// incremental update.
		if (ready) {
			this.reloadControls();
		}
	}

	@Override
	public final void fireControlChanged(IBillFormControl ctrl) {
		if (ready) {
			this.reloadControls();
		}
	}

	@Override
	public final void fireControlDeleted(IBillFormControl ctrl) {
		if (ready) {
			this.reloadControls();
		}
	}


}
