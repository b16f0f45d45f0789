/*
 * Bill form listener that reacts only to selection changes, copying the first selected control
 * into the designer's control combo. Every other callback is empty, and isNewControlState always
 * answers false. The form designer passed to the constructor is the only state; each change
 * reaches its controlLocator panel, that panel's billForm and its combo.
 */
package unnamed;

import com.vellelia.myerp.billform.IBillFormOptListener;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;

import java.awt.Point;

public final class BillFormEventListener
  implements IBillFormOptListener
{
  private FormDesignerPanel form;

  public BillFormEventListener(FormDesignerPanel formDesigner)
  {
    this.form = formDesigner;
  }

  /**
   * Left empty, like the other callbacks except fireSelectionChanged, so those form events cause
   * no designer update.
   */
  @Override
  public final void fireControlActivated(IBillFormControl control)
  {
  }

  @Override
  public final void fireControlDragDrop(IBillFormPanel source, IBillFormPanel target, Point sourcePoint, Point targetPoint)
  {
  }

  @Override
  public final void fireControlResize(IBillFormPanel panel, IBillFormControl control, int width, int height, int left, int top, int nr)
  {
  }

  @Override
  public final void fireGridSelectionChanged(int startRow, int startColumn, int endRow, int endColumn, int trigger)
  {
  }

  @Override
  public final void firePanelActivated(IBillFormPanel panel, boolean selected)
  {
  }

  @Override
  public final void firePanelColumnDrapDrop(IBillFormPanel panel, int startColumn, int endColumn, int direction, boolean isCtrlDown, boolean isShiftDown)
  {
  }

  @Override
  public final void firePanelControlDelete(IBillFormPanel panel)
  {
  }

  @Override
  public final void firePanelControlMoveDown(IBillFormPanel panel)
  {
  }

  @Override
  public final void firePanelControlMoveLeft(IBillFormPanel panel)
  {
  }

  @Override
  public final void firePanelControlMoveRight(IBillFormPanel panel)
  {
  }

  @Override
  public final void firePanelControlMoveUp(IBillFormPanel panel)
  {
  }

  @Override
  public final void firePanelDragDrop(IBillFormPanel panel, int side, int start, int end, int direction)
  {
  }

  @Override
  public final void firePanelRightClick(IBillFormPanel panel, IBillFormPanel refPanel, int x, int y, int hotX, int hotY)
  {
  }

  @Override
  public final void firePanelRowDragDrop(IBillFormPanel panel, int startRow, int endRow, int direction, boolean isCtrlDown, boolean isShiftDown)
  {
  }

  /**
   * Reads the selection from the locator panel's bill form. When nothing is selected, or the first
   * control is null or a buddy control, the combo keeps its previous value.
   */
  @Override
  public final void fireSelectionChanged()
  {
    ControlListPanel2 panel = this.form.controlLocator;

    BaseBillFormSelectionModel model = panel.billForm.getElementContainer().getSelectionModel();
    if (model.getSelectedCount() > 0)
    {
      // Only index 0 is used; further selected controls are ignored.
      IBillFormControl control = model.getControl(0);
      if ((control != null) && (!control.isBuddyControl()))
      {
        panel.controlCombo.setSelectedValue(control.getKey());
        // Search text is key and caption joined by a comma, e.g. key "Qty" with caption "Quantity"
        // shows "Qty,Quantity".
        panel.controlCombo.setSearchText(control.getKey() + "," + control.getCaption());
      }
    }
  }

  @Override
  public final void fireTabItemDraged(IBillFormPanel panel, int fromIndex, int toIndex)
  {
  }

  @Override
  public final void fireTabItemRightMouseClick(IBillFormPanel panel, int index, int x, int y)
  {
  }

  /**
   * Always false.
   */
  @Override
  public final boolean isNewControlState()
  {
    return false;
  }

  @Override
  public final void fireGridEmbeddableChanged(int index, IGridEmbeddable oldEmbeddable, IGridEmbeddable newEmbeddable)
  {
  }
}
