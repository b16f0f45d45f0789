/*
 * On any action, asks the owning toolbar panel's main pane to open the menu design.
 */
package unnamed;

final class OwnerActionListener implements java.awt.event.ActionListener
{
  private BillDesignToolBarPanel owner;

  OwnerActionListener(BillDesignToolBarPanel owner)
  {
     this.owner = owner;         
  }
        
  public final void actionPerformed(java.awt.event.ActionEvent event)
  {
    this.owner.mainPane.openMenuDesign();
  }
}
