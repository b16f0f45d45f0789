/*
 * JSONArray implementation that forwards every List operation to one backing list and renders it
 * through JsonSerializer.formatArray. The no-argument constructor starts with an empty LinkedList.
 * The other constructor wraps the caller's list as-is.
 */
package com.vellelia.myerp.web.util.converter;

import com.vellelia.myerp.web.util.json.JSONArray;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import unnamed.JsonSerializer;

public class WebJSONArray
		implements
			JSONArray
{
	/**
	 * The backing store. Every method reads or changes it directly.
	 */
	private List	list;

	public WebJSONArray()
	{
		list = new LinkedList();
	}

	/**
	 * The given list is kept by reference, not copied, so changes made through either side are
	 * visible in both. A null list makes every later call fail.
	 */
	public WebJSONArray(List list)
	{
		this.list = list;
	}

	public boolean add(Object object)
	{
		return list.add(object);
	}

	public Object get(int index)
	{
		return list.get(index);
	}

	/**
	 * Same result as indexOf: -1 when the object is absent.
	 */
	public int getIndex(Object object)
	{
		return list.indexOf(object);
	}

	/**
	 * Same effect as add(int, Object). Elements from index onward shift right by one.
	 */
	public void insert(int index, Object object)
	{
		list.add(index, object);
	}

	public boolean remove(Object object)
	{
		return list.remove(object);
	}

	public String toJson()
	{
		return new JsonSerializer().formatArray(list);
	}

	public void add(int index, Object element)
	{
		list.add(index, element);
	}

	public boolean addAll(Collection c)
	{
		return list.addAll(c);
	}

	public boolean addAll(int index, Collection c)
	{
		return list.addAll(index, c);
	}

	public void clear()
	{
		list.clear();
	}

	public boolean contains(Object o)
	{
		return list.contains(o);
	}

	public boolean containsAll(Collection c)
	{
		return list.containsAll(c);
	}

	public int indexOf(Object o)
	{
		return list.indexOf(o);
	}

	public boolean isEmpty()
	{
		return list.isEmpty();
	}

	public Iterator iterator()
	{
		return list.iterator();
	}

	public int lastIndexOf(Object o)
	{
		return list.lastIndexOf(o);
	}

	public ListIterator listIterator()
	{
		return list.listIterator();
	}

	public ListIterator listIterator(int index)
	{
		return list.listIterator(index);
	}

	public Object remove(int index)
	{
		return list.remove(index);
	}

	public boolean removeAll(Collection c)
	{
		return list.removeAll(c);
	}

	public boolean retainAll(Collection c)
	{
		return list.retainAll(c);
	}

	public Object set(int index, Object element)
	{
		return list.set(index, element);
	}

	public int size()
	{
		return list.size();
	}

	/**
	 * The returned list is a view, so changes to it write through to this array.
	 */
	public List subList(int fromIndex, int toIndex)
	{
		return list.subList(fromIndex, toIndex);
	}

	public Object[] toArray()
	{
		return list.toArray();
	}

	public Object[] toArray(Object[] a)
	{
		return list.toArray(a);
	}

}
