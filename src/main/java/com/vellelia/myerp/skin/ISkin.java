package com.vellelia.myerp.skin;

import java.awt.Color;

/**
 * Colors the client controls are painted with.
 */
public interface ISkin {

	void initWithProfile(SkinProfile profile);

	Color getPanelBackground();

	Color getTextBackground();

	Color getTextDisableBackground();

	Color getCheckBoxDisablebackground();
}
