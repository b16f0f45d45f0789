/*
 * Runnable that, when run, hands PerspectiveManager.instance.openPaneLater the editor tab reached
 * through its EditorDocumentListener's editor field.
 */
package unnamed;

final class CacheRefreshTaskSecond implements Runnable
{
    private EditorDocumentListener holder;
    CacheRefreshTaskSecond(EditorDocumentListener holder)
    {
        this.holder = holder;
    }
    @Override
    public final void run()
    {
        PerspectiveManager.instance.openPaneLater(this.holder.editor.editorTab);
    }
}
