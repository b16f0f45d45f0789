/*
 * Shows the frame on construction, then repaints its loading label every 100 ms until the frame
 * becomes hidden.
 */
package unnamed;

import com.vellelia.myerp.billui.common.SliderFrame;

public final class SliderRepaintTask implements Runnable {

	private SliderFrame frame = null;
	
	public SliderRepaintTask( SliderFrame frame ) {
		this.frame = frame;
		this.frame.showFrame( true );
	}
	
	@Override
	public final void run() {	    
	    while( frame.isVisible()) {
	        frame.loadingLabel.update( frame.loadingLabel.getGraphics());
	        try {
	            Thread.sleep( 100l );
	        } catch( InterruptedException e ) {
	        	e.printStackTrace();
	        }
	    }
	}

}
