/*
 * Declares a single no-argument unloadMapViewer operation for implementing classes.
 */
package com.vellelia.myerp.datamap.ui;

public interface IMapViewer {

	 void unloadMapViewer();
	
}
