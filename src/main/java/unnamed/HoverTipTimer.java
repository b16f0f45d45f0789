/*
 * Background thread that waits for the mouse to rest over an autocomplete text component and then
 * acts once on the popup's description window. It polls lastShown, which the motion listener
 * updates, and clears the popup's visible flag when it fires, so the next move can start a new
 * thread. Any exception ends the thread silently.
 */
package unnamed;

import com.vellelia.myerp.common.XSDAttribute;
import com.vellelia.myerp.common.XSDNode;
import com.vellelia.myerp.common.XSDReader;

import java.awt.MouseInfo;
import java.awt.Point;
import java.util.Arrays;
import java.util.Map;

import javax.swing.SwingUtilities;

final class HoverTipTimer extends Thread
{
    private AutoCompletePopup owner;

    HoverTipTimer(AutoCompletePopup autoCompletePopup)
    {
        super();
        this.owner = autoCompletePopup;
    }

    public final void run()
    {
        try
        {
            // waits until the mouse has rested for more than 500 ms, then acts once
        	while (true)
            {
                Thread.currentThread();
                // With a poll every 200 ms, the wait ends 500 to about 700 ms after the last move.
                // A move at 1000 ms is still not seen at the 1400 ms poll (400 is not over 500),
                // but it is seen at the poll near 1600 ms.
                Thread.sleep(200L);
                long millis = System.currentTimeMillis();
                if (millis - this.owner.lastShown > 500L)
                {
                	this.owner.visible = false;
                    
                	AutoCompletePopup autoCompletePopup = this.owner;
                	// The thread stops without touching the description if the text component is
                	// hidden or lacks focus, or if its window owns a visible window of class
                	// AutoCompletePopupWindow; so no hover description appears while the
                	// completion list is open.
                	if(!autoCompletePopup.textComponent.isVisible() || !autoCompletePopup.textComponent.isFocusOwner() || Arrays.stream(SwingUtilities.getWindowAncestor(autoCompletePopup.textComponent).getOwnedWindows()).anyMatch(w -> w.isVisible() && w.getClass().getName().equals("org.fife.ui.autocomplete.AutoCompletePopupWindow")))
                	{
                		break;
                	}

                    Point mouseLocation = MouseInfo.getPointerInfo().getLocation();
                    SwingUtilities.convertPointFromScreen(mouseLocation, autoCompletePopup.textComponent);

                    // Clears the completion, hides the description window and returns, which ends
                    // the thread.
                    autoCompletePopup.currentCompletion = null;
                    
                    if (autoCompletePopup.currentCompletion == null)
                    {
                    	autoCompletePopup.hideDescWindow();
                        return;
                    }

                    XSDNode xsdNode = XSDReader.instance.getXSDNode(null);
                    if (xsdNode == null)
                    {
                        System.out.println("xsdNode == null \t" + null);
                        return;
                    }

                    String description = null;
                    if (((String) null).equalsIgnoreCase(null))
                    {
                        description = xsdNode.getDesc();
                    }
                    else
                    {
                        Map attributes = xsdNode.getAttribute();
                        Object attrName = attributes.get(null);
                        if (attrName == null)
                        {
                            return;
                        }
                        XSDAttribute attribute = (XSDAttribute)attrName;
                        description = attribute.description;
                    }

                    autoCompletePopup.setDescription(description);
                   	autoCompletePopup.showPromptWindow(autoCompletePopup.currentCompletion);
                   	break;
                }
            }
        }
        catch (Throwable ex)
        {
        }
    }
}
