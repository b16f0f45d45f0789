/*
 * A CacheLoadThread whose load step passes its context, caption and cache key to
 * BillViewerContainer.handleUiOption.
 */
package unnamed;

final class TaskRunner extends CacheLoadThread {
    TaskRunner(NodeRecord parentContext, String configKey, String script) {
        super(parentContext, configKey, script);
    }

    @Override // unnamed.CacheLoadThread
    final void load() {
        BillViewerContainer.handleUiOption(this.context, this.caption, this.cacheKey);
    }
}
