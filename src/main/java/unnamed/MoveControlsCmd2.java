/*
 * Undoable command that moves the selected controls of a bill form into the panel under a given
 * point, keeping their grid offsets from the current control. History entries each hold a panel
 * name, the moved controls and clones carrying their grid positions. The first doCmd moves the
 * controls and stores the state before the move. The first undoCmd stores the state after it. From
 * then on, cursor picks which of the two entries applyState restores.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.panel.BillFormPanel;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

/**
 * 移动控件
 */
@SuppressWarnings("unchecked")
public final class MoveControlsCmd2 implements IBaseCmd {
    private BillForm form = null;
    private String panelKey = null;
    private Point point = null;
    private int cursor = 0;
    /**
     * cursor is the index of the state now shown: 0 before the move, 1 after it; entry 1 exists
     * only after the first undo.
     */
    private ArrayList history = new ArrayList();

    public MoveControlsCmd2(BillForm form, String panelKey, Point point) {
        this.form = form;
        this.panelKey = panelKey;
        this.point = point;
    }

    @Override
    public final boolean doCmd() {
        IBillFormPanel panel = this.form.getPanelContainer().getPanel(panelKey);
        BillFormPanel panelView = (BillFormPanel)panel.panel();
        // A cursor equal to the history size means no redo state is stored, so the move is
        // computed from the live selection; otherwise this is a redo and the saved entry is
        // replayed.
        if (cursor == history.size()) {
            //点击位置所在的面板
            IBillFormPanel hitPanel = this.form.hitTestPanel((int)this.point.getX(), (int)this.point.getY());
            // Only a panel of type 0 is used as a lite pane target; any other type returns false
            // and records nothing.
            if (hitPanel.getPanelType() == 0) {
                BillFormLitePane dstPanel = (BillFormLitePane) hitPanel;
                Point on = SwingUtilities.convertPoint(this.form.toComponent(), this.point, dstPanel.toComponent());
                int mouseX = (int)on.getX();
                int mouseY = (int)on.getY();
                final IControlMgr controlMgr = dstPanel.getControlMgr();
                //选中对象
                final BaseBillFormSelectionModel selectionModel = controlMgr.getSelectionModel();
				final LinkedList items = new LinkedList();
                for (final Iterator slt = selectionModel.iterator(); slt.hasNext();) {
                    final IBillFormControl c = (IBillFormControl) slt.next();
                    items.add(c);
                    IBillFormControl lb = c.getBuddyControl();
                    // A buddy control that is not itself selected moves along with its partner.
                    if (lb != null && lb.isSelected() == false) {
                        items.add(lb);
                    }
                }   
                
			    //计算偏移量
                int i = 0; 
                final int[] intArray  = new int[items.size()];
                final int[] intArray2 = new int[items.size()];
                // Offsets are measured from the current control, which must be non-null: a current
                // control at row 2, column 3 and another at row 4, column 1 give a top offset of 2
                // and a left offset of -2.
                IBillFormControl c = controlMgr.getCurrentControl();
				String startPanelName = c.getOwnerPanel().getPanelName();
                for (final Iterator slt = items.iterator(); slt.hasNext();) {
                    final IBillFormControl tmp = (IBillFormControl) slt.next();
                    intArray[i]  = tmp.getLeft() - c.getLeft();
    				intArray2[i] = tmp.getTop() - c.getTop();
                    i++;
                }       
                
                //计算鼠标位置
				int left = dstPanel.getModel().findColumn(mouseX);
				int top = dstPanel.getModel().findRow(mouseY);
				
				int fk = 0;
				Iterator slt = items.iterator();
				LinkedHashSet vals = new LinkedHashSet();
				ArrayList citems = new ArrayList();
				while(slt.hasNext()) {
                    final IBillFormControl tmp = (IBillFormControl) slt.next();
                    vals.add(tmp);
					// The clone is taken before the control leaves the source panel, so it keeps
					// the original position that undo restores.
					citems.add(tmp.cloneControl());
					panelView.removeControl(tmp);
					dstPanel.addControl(top + intArray2[fk],
										left + intArray[fk],
										tmp.getRowSpan(),
										tmp.getColumnSpan(),
										tmp);
					fk ++;
				}
				panelView.onFocusLost();
				panelView.reset2();
				dstPanel.onFocusLost();
				dstPanel.reset2();
				selectionModel.setPanel(hitPanel);
        		history.add(new NamedSetHolder(startPanelName, vals, citems)); //为redo做准备
                cursor ++;
                return true;
            }
            return false;
        }
        cursor ++;
        return applyState();
    }

    @Override
    public final boolean undoCmd() {
        // On the first undo the moved positions are saved as entry 1 so a later redo can restore
        // them; the panel name comes from the owner of the last control.
        if (cursor == history.size()) {
			Iterator selectItem = ((NamedSetHolder)history.get(cursor - 1)).values.iterator();
			LinkedHashSet<IBillFormControl> vals = new LinkedHashSet();
			ArrayList citems = new ArrayList();
			String panelName = null;
			while(selectItem.hasNext()){
	            final IBillFormControl tmp = (IBillFormControl) selectItem.next();
				vals.add(tmp);
				citems.add(tmp.cloneControl());
				panelName = tmp.getOwnerPanel().getPanelName();
			}
			history.add(new NamedSetHolder(panelName, vals, citems));
        }
        cursor --;
        return this.applyState();
    }

    @SuppressWarnings("rawtypes")
	private boolean applyState() {

        NamedSetHolder nvs = (NamedSetHolder)history.get(cursor);
        IBillFormPanel panel = this.form.getPanelContainer().getPanel(nvs.name);
        BillFormLitePane lp = (BillFormLitePane)panel;
        Iterator valueIterator  = nvs.values.iterator();
        Iterator itemIterator = nvs.items.iterator();
        IBillFormPanel ownerPanel = null;	
        BillFormLitePane billFormLitePane = null;
        while(valueIterator.hasNext()){
            IBillFormControl ctrl = (IBillFormControl)valueIterator.next();
            IBillFormControl tmp = (IBillFormControl)itemIterator.next();
            // Every control is removed from the panel owning the first one, so all controls in an
            // entry are expected to share one owner panel.
            if (ownerPanel == null) {
            	ownerPanel = ctrl.getOwnerPanel();
            	billFormLitePane = (BillFormLitePane)ownerPanel;
            }
            billFormLitePane.removeControl(ctrl);
            // Values and clones are walked in step, so the clone list must hold one entry per
            // control in the same order.
            ctrl.setPosition(tmp.getTop(), tmp.getLeft(), tmp.getRowSpan(), tmp.getColumnSpan());
            lp.addControl(tmp.getTop(),
            			tmp.getLeft(),
						tmp.getRowSpan(),
						tmp.getColumnSpan(),
						ctrl);
		}
		IControlMgr controlMgr = lp.getControlMgr();
        BaseBillFormSelectionModel selectionModel = controlMgr.getSelectionModel();
		this.form.revalidate();
        this.form.repaint();
        selectionModel.setPanel(panel);
        return true;
    }
}
