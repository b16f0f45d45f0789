/*
 * Routes a click from an ICmdButton source to the owner's form model by its command id. A source
 * of any other type fails the cast.
 */
package unnamed;

final class ICmdButtonListener implements java.awt.event.ActionListener
{
  private DesignToolBarPanel2 owner;

  ICmdButtonListener(DesignToolBarPanel2 owner)
  {
    this.owner = owner;
  }

  public final void actionPerformed(java.awt.event.ActionEvent event)
  {
    com.vellelia.myerp.designercommon.ICmdButton aBtn = 
      (com.vellelia.myerp.designercommon.ICmdButton)event.getSource();
    this.owner.formModel.handleMenuCommand(aBtn.getCmdID());
  }
}
