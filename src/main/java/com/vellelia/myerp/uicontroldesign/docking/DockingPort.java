package com.vellelia.myerp.uicontroldesign.docking;

import java.awt.Component;

/**
 * A container of the designer's docking layout that holds one docked component.
 */
public interface DockingPort {

	Component getDockedComponent();

	/**
	 * True for the port that holds the largest editor area.
	 */
	boolean isBigestEditorArea();

	/**
	 * Removes comp from this port; returns whether it was docked here.
	 */
	boolean undock(Component comp, boolean remove);

	boolean dock(Dockable dockable, String region);
}
