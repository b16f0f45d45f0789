/*
 * Callback reporting a list change with a count.
 */
package com.vellelia.myerp.billform.diccombo;

/**
 * 说明:多选接口
 */
public interface DicListEventListener {

	void fireListChanged(int count);

}
