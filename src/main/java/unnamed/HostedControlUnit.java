/*
 * Wraps a bill-form control unit that is either heavy, backed by a Swing host component built by
 * its unit type, or lite, with no component of its own. The constructor builds the heavy component
 * unless the type is null or lite, and ensureHeavy can convert a lite unit later. Visibility and
 * enablement are kept as bits in flags, invalidate the panel's tab order when they change, and go
 * to the host or the heavy wrapper depending on App.canPaint(). Style setters apply to the host
 * component or, for lite units, redraw the owner panel.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.core.App;

import java.awt.Color;
import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

public final class HostedControlUnit extends ControlUnit {
  private IHostComponent heavyComponent = null;
  private JComponent hostComponent = null;
  private ControlUnitFocusListener mediator = null;
  private IInplaceComponent editorComponent = null;

  public HostedControlUnit(String key, IUnitType unitType, BillFormUnitListener listener, boolean paneVisible) {
    super(key, unitType, listener, paneVisible);
    // The focus listener always exists; for a null or lite type heavyComponent and hostComponent
    // stay null, and the heavy component here gets no parent component.
    this.mediator = new ControlUnitFocusListener(this);
    if (unitType != null && !unitType.isLite()) {
      this.heavyComponent = unitType.newHeavyComponent(this.key, this.unitData, this, this.mediator, null);
      this.hostComponent = this.heavyComponent.toHostComponent();
    }

  }

  @Override
  protected final boolean isModelRequired() {
    return false;
  }

  @Override
  public final void setVisible(boolean visible) {
    // The current state is read before the flag is written, so tab order is invalidated only on a
    // real change: calling setVisible(true) twice invalidates once.
    if (visible) {
      if (!this.isVisible()) {
        this.ownerPanel.getControlMgr().invalidateTabOrder();
      }

      this.flags |= 1;
    } else {
      if (this.isVisible()) {
        this.ownerPanel.getControlMgr().invalidateTabOrder();
      }

      // -2 has every bit set except the lowest, so this clears only the visible bit (value 1).
      this.flags &= -2;
    }

    if (this.innerLabel != null) {
      this.innerLabel.setVisible(visible);
    }

    // A lite unit has no component to hide, but if it is the panel's editing control its edit is
    // ended when it is hidden.
    if (!this.isLiteComponent()) {
      if (App.canPaint()) {
        this.hostComponent.setVisible(visible);
      } else {
        this.heavyComponent.setVisible(visible);
      }
    } else {
      IBillFormControl editingControl;
      if (
          !visible && (editingControl = this.ownerPanel.getEditingControl()) == this
      ) {
        this.endEdit(false, false, null);
      }
    }

    if (this.ownerPanel != null) {
      this.ownerPanel.redraw();
    }

  }

  @Override
  public final void setEnable(boolean enable) {
    // Unit types that ignore enablement leave the flag and components untouched.
    if (this.unitType.isIgnoreEnable()) {
      return;
    }
    if (enable) {
      if (!this.isEnable()) {
        this.ownerPanel.getControlMgr().invalidateTabOrder();
      }

      this.flags |= 2;
    } else {
      if (this.isEnable()) {
        this.ownerPanel.getControlMgr().invalidateTabOrder();
      }

      // -3 clears only bit value 2, the enabled flag, and keeps the visible bit.
      this.flags &= -3;
    }


    if (!this.isLiteComponent()) {
      if (App.canPaint()) {
        this.hostComponent.setEnabled(enable);
      } else {
        this.heavyComponent.setEnabled(enable);
      }
    } else if (!enable) {
      IBillFormControl editingControl;
      if ((editingControl = this.ownerPanel.getEditingControl()) != this) {
        this.endEdit(false, false, null);
      } else {
        IHostComponent editingComponent;
        if ((editingComponent = this.ownerPanel.getEditingComponent()) != null) {
          editingComponent.setEditorEnable(enable);
        }
      }
    }


  }

  @Override
  public final JComponent toComponent() {
    return this.hostComponent;
  }

  /**
   * Dereferences heavyComponent, so this needs a heavy unit.
   */
  @Override
  public final JComponent toFocusComponent() {
    return this.heavyComponent.toFocusComponent();
  }

  /**
   * Each call builds a new in-place editor parented to the owner panel's component and keeps it
   * until clearEditorComponent drops it.
   */
  @Override
  public final IInplaceComponent newEditorComponent(boolean canEdit) {
    this.editorComponent =
        this.unitType
            .newInplaceEditor(this.key, this.unitData, this, this, this.ownerPanel.toComponent(), this.mediator, false, canEdit
            );
    return this.editorComponent;
  }

  @Override
  public final void clearEditorComponent() {
    this.editorComponent = null;
  }

  @Override
  public final IInplaceComponent getEditorComponent() {
    return this.editorComponent;
  }

  @Override
  public final void setBackColor(Color backColor) {
    super.setBackColor(backColor);
    if (this.hostComponent != null) {
      this.hostComponent.setBackground(backColor);
    } else if (this.ownerPanel != null) {
      this.ownerPanel.redraw();
    }

  }

  @Override
  public final void setFont(Font font) {
    super.setFont(font);
    if (this.hostComponent != null) {
      this.hostComponent.setFont(font);
    }
  }

  @Override
  public final void setUnderLine(boolean underLine) {
    super.setUnderLine(underLine);
    // hostComponent is passed even when it is null, as it is for a lite unit.
    this.unitType.setUnderline(this.hostComponent, underLine);
  }

  @Override
  public final void setForeColor(Color foreColor) {
    super.setForeColor(foreColor);
    if (this.hostComponent != null) {
      this.hostComponent.setForeground(foreColor);
    } else if (this.ownerPanel != null) {
      this.ownerPanel.redraw();
    }
  }

  @Override
  public final JComponent getHeavyComponent() {
    return this.hostComponent;
  }

  @Override
  public final AbstractButton getAbstractButton() {
    // The cast requires the host component to be an AbstractButton.
    return (AbstractButton) this.hostComponent;
  }

  @Override
  public final void ensureHeavy() {
    // Runs once per type: the lite flag is switched off first, so later calls skip this block. A
    // new focus listener is created, and the new host component is registered with the owner
    // panel, which it needs as its parent.
    if (this.unitType.isLite()) {
      this.unitType.setLite(false);
      this.mediator = new ControlUnitFocusListener(this);
      this.heavyComponent =
          this.unitType
              .newHeavyComponent(this.key, this.unitData, this, this.mediator, this.ownerPanel.toComponent());
      this.hostComponent = this.heavyComponent.toHostComponent();
      this.ownerPanel.addHeavyComponent(this.hostComponent, true);
    }

  }
}
