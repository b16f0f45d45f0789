/*
 * Runnable that, when run, calls applyPending on the listener's owner with that owner's pending
 * target, key and value as they are at that moment.
 */
package unnamed;

final class DeferredCallTask implements Runnable {
   private PropertyTableListener owner;

   DeferredCallTask(PropertyTableListener listener) {
      this.owner = listener;
   }

   @Override
   public final void run() {
      this.owner.owner.applyPending(this.owner.owner.pendingTarget, this.owner.owner.pendingKey, this.owner.owner.pendingValue);
   }
}
