/*
 * Split pane UI that only changes its divider, building a SplitDividerCursor bound to this UI.
 */
package com.vellelia.myerp.uicontroldesign.docking;

import unnamed.SplitDividerCursor;
import unnamed.SplitPaneHost;

public class EclipseSplitPaneUI extends BasicSplitPaneUI
{
	@Override
	public final SplitPaneHost createDefaultDivider()
	{
		return new SplitDividerCursor( this );
	}
}
