/*
 * Acts as an in-place checkbox editor around a HostButton. newInstance creates and styles the
 * button. prepare binds the unit data and listener, sets the caption, attaches listeners and takes
 * focus, and setData maps a value onto the selected state. stopEditing drops the button, and
 * isEditingStopped checks exactly that. newInstance has to run before the other calls that use the
 * button.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;

import java.awt.event.FocusListener;

import javax.swing.JComponent;

/**
 * 复选框
 */
public final class InplaceCheckBoxComponent implements IInplaceComponent
{
	private HostButton checkBox = null;

	private IUnitData unitData = null;

	IUnitListener unitListener = null;

	private FocusListener focusListener = null;

	private boolean forGrid=false;
	
	/**
	 * 新建一个框体
	 */
	public final void newInstance(String dbBlockName, JComponent popupParentBase,
			IRendererContext renderContext, IUnitFocusListener unitFocusListener, boolean forGrid)
	{
		// The grid flag is kept for isForGrid and is also given to the button as its grid mode.
		this.forGrid=forGrid;
		
		checkBox = HostButton.create(popupParentBase, unitFocusListener,forGrid);
	    
		checkBox.gridMode=forGrid;
		
		// A null render context leaves the icon, colours and font unset.
		if (renderContext != null)
			checkBox.setIcon(renderContext.getImageIcon());
		
		checkBox.setName(dbBlockName);
		
		if (renderContext != null)
		{
			if (renderContext.getBackColor() != null)
				checkBox.setBackground(renderContext.getBackColor());
			
			if (renderContext.getForeColor() != null)
				checkBox.setForeground(renderContext.getForeColor());

			checkBox.setFont(renderContext.getFont());
		}
	}

	public final IHostComponent toComponent()
	{
		return checkBox;
	}

	public final IHostComponent toFocusComponent()
	{
		return checkBox;
	}
	
	/**
	 * 准备数据
	 * 
	 * @param renderContext
	 *            渲染器上下文
	 */
	public final void prepare(IRendererContext renderContext, IUnitData unitData,
			IUnitListener unitListener,boolean forGrid)
	{
		this.unitData = unitData;
		this.unitListener = unitListener;

		// 文本框
		String caption = unitData.getCaption();

		// 处理快捷键
		int accType = caption.indexOf('&');
		// The index of the first '&' is taken before all ampersands are stripped, so it then
		// points at the character that followed it. For example, "&Save" becomes the text "Save"
		// with mnemonic 'S'.
		caption = caption.replaceAll("&", "");
		checkBox.setText(caption);

		if (accType != -1)
		{
			char accChar = caption.charAt(accType);
			checkBox.setMnemonic(accChar);
		}

		// 焦点监听
		focusListener = new NoopFocusListener2(this);
		checkBox.addFocusListener(focusListener);

		// 动作监听
		checkBox.addActionListener(new UnitButtonListener2(this));

		// 键盘监听
		checkBox.addKeyListener(new NoopKeyListener(this));
        
		// 鼠标监听
		checkBox.addMouseListener(new BillMouseListener(this));
		
		// 给它选择
		checkBox.requestFocus();
	}

	public final IUnitData getUnitData()
	{
		return unitData;
	}

	public final void stopEditing(boolean success, Object param)
	{
		// Clearing the button is what marks editing as stopped, whatever success is.
		checkBox = null;
	}

	public final boolean isEditingStopped()
	{
		if (checkBox == null)
			return true;

		return false;
	}

	public final void selectAll()
	{
		checkBox.selectAllContext();
	}

	public final void popupDropDown()
	{
	}

	public final boolean notifyDataChanged()
	{				
		return false;
	}

	public final void release()
	{
	}

	public final void setData(Object data)
	{
		// null means false, and a Boolean is used as is. A String counts as true only when it
		// equals "true" ignoring case, and an Integer counts as true when it is non-zero. Any
		// other type, such as a Long, throws.
		boolean b;
		
		if(data==null)
		{
			b=false;
		}
		else if(data instanceof Boolean)
		{
			b=((Boolean)data).booleanValue();
		}
		else if(data instanceof String)
		{
			b=((String)data).equalsIgnoreCase("true");
		}
		else if(data instanceof Integer)
		{
			if(data.equals(0))
			{
				b=false;
			}
			else
			{
				b=true;
			}
		}
		else
		{
			throw new RuntimeException("setData 数据类型错误");
		}
		
		checkBox.setSelected(b);
	}
	
	public final boolean isForGrid()
	{
		return forGrid;
	}
	
	public final void pushData(IUnitData toUnitData)
	{
	}
}
