/*
 * Copies the extra values and row sets carried by a WorkflowDocument into an execution context's
 * keyed extra data.
 */
package com.vellelia.myerp.workflow.mid.base;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.common.WorkflowDataItem;
import com.vellelia.myerp.workflow.common.WorkflowDocument;

public class WorkflowContextUtil
{
    /**
     * 将文档中外部传递的数据填充到执行上下文中
     */
    public static void extractEnv(WorkflowDocument rcv, MWorkflowExecContext exConext)
    {
        int exValCount = rcv.getExValueCount();
        for (int i = 0; i < exValCount; i++)
        {
            WorkflowDataItem exVal = rcv.getExDataItem(i);
            String key = rcv.getExDataKey(i);
            exConext.addExData(key, exVal.value);
        }

        // Row sets are added after the plain values, so where a key repeats, the row set is put
        // last.
        int exRowSetCount = rcv.getExRowSetCount();
        for (int i = 0; i < exRowSetCount; i++)
        {
            BKRowSet exRowSet = rcv.getExRowSet(i);
            String key = rcv.getExRowSetKey(i);
            exConext.addExData(key, exRowSet);
        }
    }
}
