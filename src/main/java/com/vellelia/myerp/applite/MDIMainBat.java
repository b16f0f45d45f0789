/*
 * Standalone variant whose MDIMainObject subclass ends the JVM with System.exit(0) on closeSelf.
 * init installs that subclass when no object exists yet, so MDIMain.init then reuses it instead of
 * creating its own.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.common.SharedBundle;

import javax.swing.JApplet;

@Deprecated
public class MDIMainBat extends MDIMain {

	private static final long serialVersionUID = 1L;

	public static void main(String[] args) {
		try {
			System.setProperty("java.awt.im.style", "below-the-spot");
			MDIMainBat myerp = new MDIMainBat();
			// MDIMainObjectBat is an inner class, so it needs an enclosing instance, supplied here
			// by myerp.new.
			myerp.mdiMainObj = myerp.new MDIMainObjectBat(myerp);
			myerp.setAPP_SERVER(SharedBundle.getAppServer("localhost:8089"));
			myerp.setAPP_SERVICE(SharedBundle.getAppService("yigo"));
			myerp.runAsApplication();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	class MDIMainObjectBat extends MDIMainObject {

		public MDIMainObjectBat(JApplet applet) {
			super(applet);
		}

		@Override
		public void closeSelf() {
			System.exit(0);
		}

	}

	public void init() {
		// Must run before super.init, which would otherwise create a plain MDIMainObject.
		if (mdiMainObj == null)
			mdiMainObj = new MDIMainObjectBat(this);
		super.init();
	}
}
