/*
 * Undoable command that adds or removes one operation object in the collections reached through an
 * IOptCallBack. optKind picks the collection: 0 casts target to BillMetaUIOpt and uses getUIOpts,
 * and 1 casts it to BillMetaOpt and uses getSubOpts. doCmd applies appendMode and undoCmd applies
 * the reverse, and both then refresh the manager and property panes. index carries the position
 * returned by newOpt, so an undone removal is re-added there.
 */
package unnamed;

import com.vellelia.myerp.billdesign.opt.IOptCallBack;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;

public final class OptCommand2 implements IBaseCmd {
    /**
     * 操作回调
     */
    private IOptCallBack callback = null;

    private Object target = null;

    /**
     * 用于回退的索引
     */
    private int index = -1;

    /**
     * 添加还是删除 true为添加
     */
    private boolean appendMode = false;

    /**
     * 操作类型 0表示BillMetaUIOpt，1表示BillMetaOpt -1为未设定
     */
    private int optKind = -1;

    /**
     * callback must be non-null, as every path past the target check calls it.
     */
    public OptCommand2(Object target, int index, int optKind, boolean appendMode, IOptCallBack callback) {
        this.target = target;
        this.index = index;
        this.appendMode = appendMode;
        this.optKind = optKind;
        this.callback = callback;
    }

    /**
     * 执行删除或者添加
     */
    @Override
    public final boolean doCmd() {

        if (target == null) {
            return false;
        }

        boolean result = false;

        if (appendMode) // 如果是Add操作
        {
            // A new operation is added with position -1.
            result = addOpt(-1);
        } else // 如果是删除
        {
            result = removeOpt();
        }

        // Panes are refreshed only after a successful change.
        if (!result) {
            return result;
        }

        callback.refreshManagerPane();
        callback.refreshPropertyPane();

        return result;
    }

    /**
     * 执行回退
     */
    @Override
    public final boolean undoCmd() {
        // Undo does not check the result and always returns true.
        if (appendMode) {
            // 添加的需要调用删除
            removeOpt();
        } else {
            // 删除操作需要调用添加
            addOpt(index); // 要加到被记录的位置
        }
        callback.refreshManagerPane();
        callback.refreshPropertyPane();
        return true;
    }

    /**
     * Returns false without changing anything when the key is absent. Otherwise it removes the key
     * and passes index and optKind to delectOpt.
     */
    private boolean removeOpt() {
        if (optKind == 0) {
            String key = ((BillMetaUIOpt) target).Key;

            if (!callback.getUIOpts().exists(key)) {
                return false;
            }
            callback.getUIOpts().Remove(key);
        } else if (optKind == 1) {
            String key = ((BillMetaOpt) target).Key;
            if (!callback.getSubOpts().exists(key)) {
                return false;
            }
            callback.getSubOpts().Remove(key);
        }
        callback.delectOpt(index, optKind);
        return true;
    }

    private boolean addOpt(int index) {
        if (optKind == 0) {
            callback.getUIOpts().Add((BillMetaUIOpt) target);
        } else if (optKind == 1) {
            callback.getSubOpts().Add((BillMetaOpt) target);
        }
        // index is overwritten with the position newOpt reports, which a later removal passes to
        // delectOpt.
        this.index = callback.newOpt(index, optKind, target);
        return true;
    }

}
