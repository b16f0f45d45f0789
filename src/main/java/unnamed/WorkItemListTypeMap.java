/*
 * Holds a lookup array sized to the enum, where READY_LIST gives 2, for example, and slots for any
 * other constants stay 0.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.WorkItemListType;

// Maps WorkItemListType ordinals to the case numbers used by switch statements.
public final class WorkItemListTypeMap {
    public static final int[] $SwitchMap$com$vellelia$myerp$workflow$uiclient$oldui$WorkItemListType = new int[WorkItemListType.values().length];

    static {
        // If a constant is missing from the enum at run time, the NoSuchFieldError is caught and
        // only that slot stays 0, so the class still loads.
        try {
            $SwitchMap$com$vellelia$myerp$workflow$uiclient$oldui$WorkItemListType[WorkItemListType.CANDIDATE_LIST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$vellelia$myerp$workflow$uiclient$oldui$WorkItemListType[WorkItemListType.READY_LIST.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$vellelia$myerp$workflow$uiclient$oldui$WorkItemListType[WorkItemListType.HISTORY_LIST.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
