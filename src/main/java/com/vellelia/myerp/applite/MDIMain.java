/*
 * Applet front end whose init and start are delegated to one MDIMainObject. The object is created
 * on first need, so the setters and init share whichever instance came first. main sets the server
 * and service from SharedBundle and then runs the applet standalone through runAsApplication,
 * which calls init and start and puts the applet in a maximized JFrame.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.common.SharedBundle;

import java.awt.Frame;

import javax.swing.JApplet;
import javax.swing.JFrame;

public class MDIMain extends JApplet {

	private static final long serialVersionUID = 1L;

	@Override
	public void init() {
		// A setter called before init may already have created the object; it is reused, keeping
		// the server and service it holds.
		if (mdiMainObj == null)
			mdiMainObj = new MDIMainObject(this);
		mdiMainObj.init();
	}

	@Override
	public void start() {
		// Relies on init having created the object; start before init or a setter throws
		// NullPointerException.
		mdiMainObj.start();
	}

	// MDIMainObject mdiMainObj
	public MDIMainObject mdiMainObj = null;

	public void setAPP_SERVICE(String appService) {
		if (mdiMainObj == null)
			mdiMainObj = new MDIMainObject(this);
		mdiMainObj.setAPP_SERVICE(appService);
	}

	public void setAPP_SERVER(String appServer) {
		if (mdiMainObj == null)
			mdiMainObj = new MDIMainObject(this);
		mdiMainObj.setAPP_SERVER(appServer);
	}

	public static void main(String[] args) {
		try {
			
			// Set before any AWT component exists, so the input-method style applies to every
			// later text component.
			System.setProperty("java.awt.im.style", "below-the-spot");
			MDIMain myerp = new MDIMain();
			myerp.mdiMainObj = new MDIMainObject(myerp);
			myerp.setAPP_SERVER(SharedBundle.getAppServer("localhost:8089"));
			myerp.setAPP_SERVICE(SharedBundle.getAppService("yigo"));
			myerp.runAsApplication();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public void runAsApplication() {
		runAsApplication("");
	}

	public void runAsApplication(String title) {
		init();
		start();
		showMainFrame(title);
	}

	protected void showMainFrame(String title) {
		JFrame frame = new JFrame(title);
		frame.getContentPane().add(this);
		// Closing the frame ends the JVM.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// 1000x500 is the frame's normal size, used when it leaves the maximized state set below.
		frame.setSize(1000, 500);
		int state = frame.getExtendedState();
		state |= Frame.MAXIMIZED_BOTH;
		frame.setExtendedState(state);
		frame.setVisible(true);
	}
}
