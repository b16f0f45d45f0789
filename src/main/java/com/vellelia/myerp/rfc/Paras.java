package com.vellelia.myerp.rfc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The {@code <paras>} element of an RFC request, holding its {@code <para>} elements in order.
 */
public class Paras {

	private ArrayList<Para> paraList = new ArrayList<Para>();

	public void addPara(Para para) {
		paraList.add(para);
	}

	public Para[] getPara() {
		return paraList.toArray(new Para[paraList.size()]);
	}

	public void setPara(Para[] paras) {
		paraList = new ArrayList<Para>(Arrays.asList(paras));
	}

	public Iterator<Para> iteratePara() {
		return paraList.iterator();
	}
}
