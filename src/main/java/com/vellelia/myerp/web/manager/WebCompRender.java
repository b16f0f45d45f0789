/*
 * Contract for rendering one web component handed in by the caller.
 */
package com.vellelia.myerp.web.manager;

import com.vellelia.myerp.web.unitdata.WebComponent;

public interface WebCompRender {
	
	public void render(WebComponent webComp);

}
