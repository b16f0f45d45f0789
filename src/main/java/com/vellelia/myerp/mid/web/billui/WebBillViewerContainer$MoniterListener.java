package com.vellelia.myerp.mid.web.billui;

import com.vellelia.myerp.common.ui.IChildForm;

/**
 * Callback that maps a child form to a string.
 */
public interface WebBillViewerContainer$MoniterListener
{
    String showLogger(final IChildForm form);
}
