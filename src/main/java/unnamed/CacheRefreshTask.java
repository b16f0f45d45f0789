/*
 * Runnable that, when run, passes the editor tab reached through the held EditorDocumentListener
 * to PerspectiveManager.instance.openPaneLater.
 */
package unnamed;

final class CacheRefreshTask implements Runnable
{
    private EditorDocumentListener holder;
    CacheRefreshTask(EditorDocumentListener holder)
    {
        this.holder = holder;
    }
    @Override
    public final void run()
    {
        PerspectiveManager.instance.openPaneLater(this.holder.editor.editorTab);
    }
}
