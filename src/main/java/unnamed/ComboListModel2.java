/*
 * Adapts a ComboListModel to the Swing MutableComboBoxModel interface by forwarding every list and
 * selection call to the wrapped model. A combo box can therefore use that model without its
 * elements being copied.
 */
package unnamed;

import java.io.Serializable;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

public final class ComboListModel2 extends AbstractListModel implements Serializable, MutableComboBoxModel
{
  /**
   * Set only by the constructor. Every method dereferences it, so it must not be null.
   */
  private ComboListModel delegate = null;
  
  public ComboListModel2(ComboListModel list) {
    this.delegate = list;
  }
  
  @Override
  public final Object getElementAt(int index)
  {
    return this.delegate.getElementAt(index);
  }
  
  @Override
  public final int getSize()
  {
    return this.delegate.getSize();
  }
  
  @Override
  public final void addElement(Object obj)
  {
    this.delegate.addElement(obj);
  }
  
  @Override
  public final void insertElementAt(Object obj, int index)
  {
    this.delegate.insertElementAt(obj, index);
  }
  
  @Override
  public final void removeElement(Object obj)
  {
    this.delegate.removeElement(obj);
  }
  
  @Override
  public final void removeElementAt(int index)
  {
    this.delegate.removeElementAt(index);
  }
  
  @Override
  public final Object getSelectedItem()
  {
    return this.delegate.getSelectedItem();
  }
  
  @Override
  public final void setSelectedItem(Object obj)
  {
    this.delegate.setSelectedItem(obj);
  }
}
