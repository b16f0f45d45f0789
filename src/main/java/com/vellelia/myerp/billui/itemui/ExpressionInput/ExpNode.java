/*
 * A node in a parsed expression tree that holds a text fragment, a type code, a parent link, a
 * growable children array and a number that alone decides equality. getSubExpression rebuilds
 * source text by concatenating a node's text with its children's text, depth first. generateLevel
 * stores the nesting depth counted through formula and expression children. getParameters splits a
 * formula's children into argument strings at comma tokens. Bracket nodes take their level from
 * their parent, so the parent must be set before getLevel is called on them.
 */
package com.vellelia.myerp.billui.itemui.ExpressionInput;

import com.vellelia.myerp.billui.common.ExpressionParser;

import java.util.ArrayList;

public class ExpNode
{
	public static final int eConstand			= 0;
	public static final int eFormula			= 1;
	public static final int eExpression			= 2;
	public static final int eVariable			= 3;
	public static final int eToken				= 4;
	public static final int eOther				= 5;
	
	public static final int eLBrackets			= 6;
	public static final int eRBrackets			= 7;
	
	public static final int eConstandNumeric	= 8;
	public static final int eConstandString		= 9;
	public static final int eConstandBoolean	= 10;
	public static final int eConstandSpace		= 11;
	
	private String text						= "";
	private int type						= eOther;
	private ExpNode parent					= null;
	private ExpNode[] children				= null;
	/**
	 * Stays -1 until generateLevel runs on this node while it has children.
	 */
	private int level						= -1;
	
	/**
	 * This is the identity for equals and indexOf: two nodes with the same number compare equal
	 * whatever their text.
	 */
	private int number						= -1;
	
	public ExpNode(int number)
	{
		this(number, "", null);
	}
	
	public ExpNode(int number, String text)
	{
		this(number, text, null);
	}
	public ExpNode(int number, String text, ExpNode parent)
	{
		this.number				= number;
		this.parent				= parent;
		this.text				= text;
	}
	public void setParent(ExpNode parent)
	{
		this.parent				= parent;
	}
	
	public ExpNode getParent()
	{
		return parent;
	}
	
	/**
	 * Grows the array to index + 1 when needed, copying the old entries; skipped slots stay null
	 * and an existing child at index is replaced. Example: length 2 with index 4 gives length 5,
	 * with slots 2 and 3 null.
	 */
	public void addChild(ExpNode child,int index)
	{
		if(children==null)
		{
			children		= new ExpNode[index+1];
		}
		else
		{
			if(index>=children.length)
			{
				ExpNode[] _children = new ExpNode[index+1];
				System.arraycopy(children, 0, _children, 0	, children.length);
				children			= _children;
			}
		}
		children[index]		= child;
	}
	
	/**
	 * Appends after the last slot, copying into an array one longer on each call.
	 */
	public void addChild(ExpNode child)
	{
		if(children==null)
		{
			children		= new ExpNode[1];
		}
		else
		{
			ExpNode[] _children = new ExpNode[children.length+1];
			System.arraycopy(children, 0, _children	, 0, children.length);
			children		= _children;
		}
		children[children.length-1]  = child;
	}
	
	public ExpNode getChild(int index)
	{
		return children[index];
	}
	
	public int indexOf(ExpNode node)
	{
		int index = -1;
		for(int i=0;i<children.length;i++)
		{
			if(node.equals(children[i]))
			{
				index		= i;
				break;
			}
		}
		
		return index;
	}
	
	public int getChildCount()
	{
		if(children==null)
		{
			return 0;
		}
		else
		{
			return children.length;
		}
	}

	/**
	 * Null slots left by indexed addChild are skipped. Example: text "SUM" with children "(", "a",
	 * ")" yields "SUM(a)".
	 */
	public String getSubExpression()
	{
		String exp	= text;
		if(children!=null)
		{
			for(int i=0;i<children.length;i++)
			{
				ExpNode node = children[i];
				if(node!=null)
				{
					exp += node.getSubExpression();
				}
			}
		}
		return exp;
	}
	
	public void setText(String text)
	{
		this.text		= text;
	}
	
	public String getText()
	{
		return this.text;
	}
	
	public void setType(int type)
	{
		this.type		= type;
	}
	
	public int getType()
	{
		return this.type;
	}
	
	public int getLevel()
	{
		int ret						= level;
		int type					= getType();
		if(type==ExpNode.eLBrackets||type==ExpNode.eRBrackets)
		{
			ret				= getParent().getLevel();
		}
		return ret;
	}
	
	public int getNo()
	{
		return number;
	}
	
	public boolean equals(Object obj)
	{
		if(obj instanceof ExpNode)
		{
			if(number==((ExpNode)obj).getNo())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		
	}
	
	/**
	 * A childless node returns -1 without storing it. Otherwise the result is one more than the
	 * deepest formula or expression child, so a node whose children are all tokens gets 0, and a
	 * formula holding such a formula gets 1.
	 */
	public int generateLevel()
	{
		int ret	= -1;
		if(children!=null&&children.length>0)
		{
			for(int i=0;i<children.length;i++)
			{
				ExpNode node	= children[i];
				if(node.getType()==ExpNode.eExpression||node.getType()==ExpNode.eFormula)
				{
					ret			= Math.max(ret, node.generateLevel());
				}
			}
			ret					= ret+1;
			this.level         	= ret;
		}
		return ret;
	}
	
	public boolean isComma()
	{
		if(getType()==ExpNode.eToken)
		{
			if(ExpressionParser.trim(text).equalsIgnoreCase(","))
			{
				return true;
			}
			else 
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Only the children are read, not this node's own text, and two or fewer children give an
	 * empty array. Example: "(", "a", ",", "b", ")" gives ["a", "b"], while "(", ",", "b", ")"
	 * gives ["", "b"], because only a trailing empty parameter is dropped.
	 */
	public Object[] getParameters()
	{
		if(getType()!=ExpNode.eFormula)
		{
			return null;
		}
		else
		{
			ArrayList<String> parameters 	= new ArrayList<String>();
			String parameter				= "";
			if(children!=null&&children.length>2)
			{
				for(int i=0;i<children.length;i++)
				{
					ExpNode node = children[i];
					if(node.getType()!=ExpNode.eLBrackets&&node.getType()!=ExpNode.eRBrackets)
					{
						if(!node.isComma())
						{
							parameter	+= node.getSubExpression();
						}
						else
						{
							parameters.add(parameter);
							parameter	= "";
						}
					}
				}
			}
			if(!parameter.equals(""))
			{
				parameters.add(parameter);
			}
			return parameters.toArray();
		}
	}
	
	/**
	 * offset is where this node's text starts, and the result is true for pos in [offset, offset +
	 * length). Example: offset 10 with text "abc" accepts 10 to 12.
	 */
	public boolean isPositionIn(int offset,int pos)
	{
		if(pos>=offset&&pos<(offset+text.length()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
