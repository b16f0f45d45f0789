package com.vellelia.myerp.common.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.skin.windows.WindowsTabbedPaneUI;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/** The skin's start-up installs its tab UI, which the form and main-window tab panes cast to. */
class SkinManagerFacadeTest {

	@Test
	void tabPanesGetTheSkinsTabUI() {
		SkinManagerFacade.init();
		assertTrue(new JTabbedPane().getUI() instanceof WindowsTabbedPaneUI);
	}
}
