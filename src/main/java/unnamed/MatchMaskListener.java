/*
 * When the mouse is pressed, turns the filter dialog's mode button and sub-node check boxes into a
 * match mask, stores it on the dialog and hides the dialog. The other mouse events do nothing.
 */
package unnamed;

import com.vellelia.myerp.common.EnumItemMatchMask;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class MatchMaskListener implements MouseListener
{
	private FilterDialog2 dialog;
	
	MatchMaskListener(FilterDialog2 p_dialog)
	{
		super();
		this.dialog = p_dialog;
	}
	
	public final void mouseClicked(MouseEvent p_mouseEvent)
	{		
	}
	public final void mouseEntered(MouseEvent p_mouseEvent)
	{
	}
	public final void mouseExited(MouseEvent p_mouseEvent)
	{
	}		
	public final void mousePressed(MouseEvent p_mouseEvent)
	{
		CheckBoxItem		l_checkBoxItem = null;
		EnumItemMatchMask	l_matchMask = null;
		
		if (this.dialog.modeButtons[0].isSelected())
		{
			/**
			 * 全部匹配
			 */
			l_matchMask = EnumItemMatchMask.eimmAll;			
		}
		else
		{
			/**
			 * 压缩匹配
			 */
			int l_maskValue = 0;
			// Sums the index of each selected box and then adds 16 and 32. For example, selected
			// indexes 1 and 4 give 1+4+16+32 = 53, and with none selected the mask is 48.
			for (int i = 0; i < this.dialog.subNodeButtons.length; ++i)
			{
				if (this.dialog.subNodeButtons[i].isSelected())
				{
					l_maskValue += (l_checkBoxItem = this.dialog.subNodeButtons[i]).index;
				}
			}			
			/**
			 * 附加固定的掩码位
			 */
			l_maskValue += 16;
			l_maskValue += 32;
			l_matchMask = new EnumItemMatchMask(l_maskValue);			
		}
		this.dialog.matchMask = l_matchMask;
		// The dialog is only hidden, not disposed, so matchMask can still be read from it
		// afterwards.
		this.dialog.setVisible(false);
	}
	public final void mouseReleased(MouseEvent p_mouseEvent)
	{
	}		
}
