/*
 * Maps integer icon keys to ImageIcon objects for the workflow UI client. Each public constant is
 * a key, and loadImage switches on it to read the static Icon field of a matching holder class.
 * Callers pass one of these constants and get that holder's icon back, or null for an unknown key.
 */
package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

public class WorkflowImageResourceBuddle {
    /**
     * Keys run from 0 to 21 without gaps, one per icon. loadImage uses them as case labels, so
     * they must stay compile-time constants with distinct values or the switch no longer compiles.
     * A new icon needs both a new constant and a new case.
     */
    public static final int Discard16 = 0;
    public static final int Search = 1;
    public static final int Execute16 = 2;
    public static final int Refresh16 = 3;

    public static final int Authorize24 = 4;
    public static final int Process24 = 5;
    public static final int TaskItems24 = 6;
    public static final int Execute24 = 7;
    public static final int ViewBill24 = 8;
    public static final int ViewHistory24 = 9;
    public static final int ViewWorkflow24 = 10;
    public static final int PrevWorkItem24 = 11;
    public static final int NextWorkItem24 = 12;
    public static final int Refresh24 = 13;

    /**
     * These keys continue the numbering after Refresh24 rather than slotting into the earlier 16
     * group, so the existing values stay unchanged.
     */
    public static final int ExpandWorkspace16 = 14;
    public static final int Receive16 = 15;
    public static final int ReceiveExec16 = 16;
    public static final int Retrieve16 = 17;
    public static final int DropDown = 18;

    public static final int Return24 = 19;
    public static final int Save24 = 20;
    public static final int Reload24 = 21;

    /**
     * Returns the icon for key by reading its holder's Icon field; for example, loadImage(Search)
     * returns SearchImage.Icon. Each call is a plain static field read, so repeated calls for one
     * key return whatever that field holds at the time.
     */
    public static ImageIcon loadImage(int key) {
        ImageIcon ic = null;

        switch (key) {
            case Discard16:
                ic = DiscardImage16.Icon;
                break;
            case Search:
                ic = SearchImage.Icon;
                break;
            case Execute16:
                ic = ExecuteImage16.Icon;
                break;
            case Refresh16:
                ic = RefreshImage16.Icon;
                break;
            case Authorize24:
                ic = AuthorizeImage24.Icon;
                break;
            case Process24:
                ic = ProcessImage24.Icon;
                break;
            case TaskItems24:
                ic = TaskItemsImage24.Icon;
                break;
            case Execute24:
                ic = ExecuteImage24.Icon;
                break;
            case ViewBill24:
                ic = ViewBillImage24.Icon;
                break;
            case ViewHistory24:
                ic = ViewHistoryImage24.Icon;
                break;
            case ViewWorkflow24:
                ic = ViewWorkflowImage24.Icon;
                break;
            case PrevWorkItem24:
                ic = PrevWorkItemImage24.Icon;
                break;
            case NextWorkItem24:
                ic = NextWorkItemImage24.Icon;
                break;
            case Refresh24:
                ic = RefreshImage24.Icon;
                break;

            case ExpandWorkspace16:
                ic = ExpandWorkspaceImage16.Icon;
                break;

            case Receive16:
                ic = ReceiveImage16.Icon;
                break;

            case ReceiveExec16:
                ic = ReceiveExecImage16.Icon;
                break;

            case Retrieve16:
                ic = RetrieveImage16.Icon;
                break;

            case DropDown:
                ic = DropDownImage.Icon;
                break;

            case Return24:
                ic = ReturnImage24.Icon;
                break;

            case Save24:
                ic = SaveImage24.Icon;
                break;

            case Reload24:
                ic = ReloadImage24.Icon;
                break;
            // Any key outside 0 to 21, such as -1 or 22, falls through here and leaves ic null, so
            // callers must handle a null icon.
            default:
                break;
        }
        return ic;
    }
}
