/*
 * Chooses the work-item list WorkItemListPanel loads; OTHER hides the grid.
 */
package com.vellelia.myerp.workflow.uiclient.oldui;

public enum WorkItemListType
{
    CANDIDATE_LIST, READY_LIST, HISTORY_LIST, OTHER
 }
