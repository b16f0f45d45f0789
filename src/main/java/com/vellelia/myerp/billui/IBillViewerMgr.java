package com.vellelia.myerp.billui;

import com.vellelia.myerp.common.ui.IBillViewerManager;

/**
 * 单据管理者接口
 * 
 */
public interface IBillViewerMgr extends IBillViewerManager {
}
