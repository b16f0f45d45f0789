/*
 * Hand-run checks that build components with sample settings and print their JSON to standard
 * output. There are no assertions, so results must be read from the console.
 */
package com.vellelia.myerp.web.util.json;

import com.vellelia.myerp.web.Mixed;
import com.vellelia.myerp.web.unitdata.WebBillForm;
import com.vellelia.myerp.web.unitdata.WebCheckBox;
import com.vellelia.myerp.web.unitdata.WebComboBox;
import com.vellelia.myerp.web.unitdata.WebNumText;
import com.vellelia.myerp.web.unitdata.WebPanel;
import com.vellelia.myerp.web.unitdata.WebText;
import com.vellelia.myerp.web.unitdata.WebTree;
import com.vellelia.myerp.web.util.converter.WebJSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 简单测试一下 JSON 转换的功能
 */
public class JSONTest
{
	
	/**
	 * Panel with two child fields, serialized through the WebJSONObject wrapper instead of the
	 * panel's own toJson.
	 */
	public void testComp()
	{
		WebPanel panel = new WebPanel();
		panel.setLeft(1);
		panel.set_viewLocation("p1");
		panel.setAutoHeight(null);
		panel.setAutoScroll(true);
		panel.setAutoWidth(false);
		panel.setColspan(0);
		WebText text = new WebText();
		text.setTitle("aaa");
		WebNumText text1 = new WebNumText();
		text1.setId("dddd");
		panel.addComp(text);
		panel.addComp(text1);
		JSON json = new WebJSONObject(panel);
		System.out.println(json.toJson());
	}

	
	/**
	 * Tree with a script-valued defaults setting and a root id, rendered by its own toJson.
	 */
	public void testConverter()
	{
		WebTree tree = new WebTree();
		tree.setDefaults(new JScript("0"));
		tree.setRootId(1);

		System.out.println(tree.toJson());
	}

	
	/**
	 * Combo box seeded with a 2x2 string table.
	 */
	public void testCombobox()
	{
		WebComboBox cb = new WebComboBox();
		String[][] init = new String[2][2];
		init[0][0] = "a";
		init[0][1] = "0";
		init[1][0] = "b";
		init[1][1] = "1";
		cb.setInitData(init);
		System.out.println(cb.toJson());
	}

	
	/**
	 * Mixes string, number and JScript values in one map alongside both arrays.
	 */
	public void testNewComp()
	{
		JSONComp comp = new JSONComp();
		comp.setJScript(new JScript("new Ext({})"));
		comp.setA(new String[]{"a", "b"});
		comp.setB(new Mixed[]{new Mixed(1), new Mixed("b")});
		Map map = new HashMap();
		map.put("a", "test");
		map.put("b", 1);
		map.put("c", new JScript("new Ext()"));
		comp.setM(map);
		JSON json = new WebJSONObject(comp);
		System.out.println(json.toJson());
	}

	
	/**
	 * Check box given two boolean Mixed values.
	 */
	public void testCheckBox()
	{
		WebCheckBox cb = new WebCheckBox();
		Mixed[] values = new Mixed[2];
		values[0] = new Mixed(true);
		values[1] = new Mixed(false);
		cb.setDataValue(values);
		System.out.println(cb.toJson());
	}

	
	/**
	 * Uses a percentage height and a triggers string that contains single quotes.
	 */
	public void testBillForm()
	{
		WebBillForm form = new WebBillForm();
		form.setLeft(1);
		form.set_viewLocation("1,1,1,1");
		form.setAutoDestroy(true);
		form.setDefaults(new JScript("{a:'124'}"));
		form.setHeight(new Mixed("100%"));
		form.setTriggers("sdfdsfd'sdfdasf'");
		System.out.println(form.toJson());
	}

	
	/**
	 * Plain object holding one number, one string and one boolean.
	 */
	public void testJSONObject()
	{
		WebJSONObject json = new WebJSONObject();
		json.put("a", 1);
		json.put("b", "3");
		json.put("c", true);
		System.out.println(json.toJson());
	}

}
