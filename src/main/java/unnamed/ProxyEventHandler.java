/*
 * Forwards bill actions to a date editor: open and close commit its value, and refresh commits and
 * then sends keyEnter to its unit listener.
 */
package unnamed;

final class ProxyEventHandler extends BillActionCallbacks {
   private DateInplaceComponent2 target;

   ProxyEventHandler(DateInplaceComponent2 target) {
      this.target = target;
   }

   @Override
   public final void onOpen() {
      this.target.commitValue();
   }

   @Override
   public final void onClose() {
      this.target.commitValue();
   }

   @Override
   public final void onRefresh() {
      // Without a unit listener, refresh does nothing, not even commit.
      if (this.target.unitListener != null) {
         this.target.commitValue();
         this.target.unitListener.keyEnter();
      }

   }
}
