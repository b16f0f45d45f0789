package unnamed;

final class ProxyEventHandler extends BillActionCallbacks {
   private DateInplaceComponent2 target;

   ProxyEventHandler(DateInplaceComponent2 target) {
      this.target = target;
   }

   /**
    * Opening and closing both commit the current value.
    */
   @Override
   public final void onOpen() {
      DateInplaceComponent2 component;
      (component = this.target).commitValue();
   }

   @Override
   public final void onClose() {
      DateInplaceComponent2 component;
      (component = this.target).commitValue();
   }

   @Override
   public final void onRefresh() {
      DateInplaceComponent2 component;
      // Without a unit listener, refresh does nothing, not even a commit. Otherwise it commits
      // before sending Enter.
      if ((component = this.target).unitListener != null) {
         (component = this.target).commitValue();
         (component = this.target).unitListener.keyEnter();
      }

   }
}
