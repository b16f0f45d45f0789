package com.vellelia.myerp.web.unitdata;

import static org.junit.jupiter.api.Assertions.*;

import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.web.Mixed;
import com.vellelia.myerp.web.util.json.JScript;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

/**
 * The JSON a form is sent to the browser as: a panel with its fields and buttons, each with the
 * xtype the client builds it by.
 */
class WebComponentJsonTest {

	@Test
	void formIsSentAsNestedComponentsWithTheirXtypes() {
		WebPanel panel = new WebPanel();
		panel.setId("MainPanel");
		panel.setLayout("absolute");
		panel.setTitle("Tom's order");
		panel.setBorder(Boolean.FALSE);
		panel.setWidth(new Mixed(Integer.valueOf(400)));
		panel.setHeight(new Mixed("100%"));
		panel.setDefaults(new JScript("{labelWidth:60}"));

		WebText no = new WebText();
		no.setId("No");
		no.setFieldLabel("单号");
		no.setCharLen(Integer.valueOf(30));
		panel.addComp(no);

		WebButton save = new WebButton();
		save.setId("BtnSave");
		save.setText("保存");
		save.setUiOpt("Save");
		panel.addComp(save);

		WebSplitButton more = new WebSplitButton();
		more.setText("更多");
		panel.addComp(more);

		String json = panel.toJson();
		assertFalse(json.contains("triggers"), json);
		assertFalse(json.contains("innerLabel"), json);
		JSONObject form = JSONObject.fromObject(json);

		assertEquals("map_panel", form.getString("xtype"));
		assertEquals("mainpanel", form.getString("id"));
		assertEquals("absolute", form.getString("layout"));
		assertEquals("Tom's order", form.getString("title"));
		assertFalse(form.getBoolean("border"));
		assertEquals(400, form.getInt("width"));
		assertEquals("100%", form.getString("height"));
		assertEquals(60, form.getJSONObject("defaults").getInt("labelWidth"));
		assertFalse(form.has("hidden"), "unset settings are left out");

		JSONArray items = form.getJSONArray("items");
		assertEquals(3, items.size());
		JSONObject text = items.getJSONObject(0);
		assertEquals("map_text", text.getString("xtype"));
		assertEquals("no", text.getString("id"));
		assertEquals("单号", text.getString("fieldLabel"));
		assertEquals(30, text.getInt("charLen"));
		JSONObject button = items.getJSONObject(1);
		assertEquals("map_button", button.getString("xtype"));
		assertEquals("保存", button.getString("text"));
		assertEquals("save", button.getString("uiOpt"));
		assertEquals("splitbutton", items.getJSONObject(2).getString("xtype"));

		// a component of a type the client does not know is refused
		WebComponent unknown = new WebComponent() {
		};
		assertThrows(BKException.class, unknown::toJson);
	}
}
