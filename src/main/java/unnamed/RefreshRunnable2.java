/*
 * Reloads the owner's property table for its current object, key, form, panel and mode, with true
 * as the last argument, in a Runnable that can be run later.
 */
package unnamed;

final class RefreshRunnable2
    implements Runnable
{

    RefreshRunnable2(PropertyTableListenerImpl owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        this.owner.owner.reloadProperties(this.owner.owner.currentObject,
            this.owner.owner.currentKey, this.owner.owner.currentForm,
            this.owner.owner.currentPanel, this.owner.owner.currentMode, true);
    }

    private PropertyTableListenerImpl owner;
}
