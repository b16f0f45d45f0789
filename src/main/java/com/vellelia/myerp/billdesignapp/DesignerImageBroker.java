/*
 * Loads designer icons from classpath resources next to this class and caches them in one static
 * map keyed by name. The init methods fill the map; form icons also get a disabled variant from
 * name_disable.png, stored under name_disable. getImage and loadImage(String, boolean) only read
 * the cache and return null for names never loaded. loadBufferedImage and loadImage(String) read a
 * resource directly, with no caching.
 */
package com.vellelia.myerp.billdesignapp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class DesignerImageBroker {

	/**
	 * The name is resolved relative to this class's package unless it starts with a slash. If the
	 * resource is missing, ImageIO.read gets a null stream and throws.
	 */
	public static BufferedImage loadBufferedImage(String fileName) throws IOException {
		InputStream is = DesignerImageBroker.class.getResourceAsStream(fileName);
		return ImageIO.read(is);
	}
	
	/**
	 * Copies the whole resource into memory and builds the icon from the bytes. A missing resource
	 * or a read error returns null, and the streams are closed in every case.
	 */
	public static ImageIcon loadImage(String filename) throws IOException
	{		
		InputStream is = DesignerImageBroker.class.getResourceAsStream(filename);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		int length;
		try
		{
			if (is != null) 
			{
				// read returns -1 only at end of stream, so a read of zero bytes just loops again.
				while( (length=is.read(buffer)) >= 0  )
					os.write(buffer, 0, length);
				return new ImageIcon(os.toByteArray());
			}
		}
		catch (IOException ex)
		{
		}
		finally
		{
			if (is!=null)
				is.close();
			if (os!=null)
				os.close();
		}
		return null;
	}
	
	/**
	 * Shared by all callers. Each init call overwrites entries with the same key, and a missing
	 * resource is stored as a null value.
	 */
	private static TreeMap<String, ImageIcon> IMAGES = new TreeMap<String, ImageIcon>();
	
	public static void initForm() {
		String[] images = {
			"horz_split_panel", "vert_split_panel", "merge_panel", "set_tab_panel", "merge_tab_panel", 
			"undo", "redo", "swap_split_panel", "new_tab_item",
			"change_split_type", "format_copy", "format_paste", "property",
			"tree", "arrow", "text_edit", "number_edit", "dict", "label", "combo", "checklist", "date", "button", "picture_button", "hyperlink", "checkbox", "radio",
			"grid", "browser", "progressbar", "bill_container", 
			"append_row", "insert_row", "delete_row", "append_column", "insert_column", "delete_column",
			"save", "left_align", "center_align", "right_align",
			"merge_cell", "split_cell", "template_save", "template",
			"closer_rollover", "closer", "closer_pressed", 
			"design", "datasource", "workflow", "cancel", "refresh", "new", "close", "bill_property", "delete", 
			"search", "config_design", "menu_design", "push_design", "mgt_design", "push_link", "new_mgt_table", "new_mgt_link", 
			"bill", "exit", "mapOpt", "setPassStatus", "setUnPassStatus", "setStatusFldKey",
			"improtDefaultConf", "Init", "Audited", "operation", "status",
			"deleteOpt", "delete_form",	"Init", "Audited", "operation", "status", "title_logo", "rearrange", "mgt_detail_table", "mgt_sum_table", "mgt_balance_table", "mgt_detail_virtual_table", "mgt_period_sum_table",
			"new_menu_item", "delete_menu_item", "copy_new", "import", "move_up", "move_down", "new_opt_def", "delete_opt_def", "copy_new_opt_def", "about_background", "workflow16",
			"chart", "open_link_bill", "javascript24", "js_manage", "switch", "mask_edit", "map", "modeldesign", "canvas", "java", "jar", "filter", "insert_detail", "move_left", "move_right"
		};
		// Some names appear twice in the list; the second load replaces the first entry under the
		// same key.
		int length = images.length;
		for (int i = 0; i < length; i++) {
			try {
				ImageIcon icon = DesignerImageBroker.loadImage(images[i] + ".png");
				IMAGES.put(images[i], icon);
				// Each form icon also gets a disabled variant, stored as null when its file is
				// missing.
				icon = DesignerImageBroker.loadImage(images[i] + "_disable.png");
				IMAGES.put(images[i] + "_disable", icon);
			} catch (IOException e) {
				// 图片加载失败时忽略
			}
		}
	}
	
	public static void initPush() {
		// The push and management sets register only enabled icons, so a disabled lookup for these
		// names returns null.
		String[] images = {"form"};
		int length = images.length;
		for (int i = 0; i < length; i++) {
			try {
				ImageIcon icon = DesignerImageBroker.loadImage(images[i] + ".png");
				IMAGES.put(images[i], icon);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void initMgt() {
		// form is loaded again here and replaces the entry initPush made.
		String[] images = {"form", "table"};
		int length = images.length;
		for (int i = 0; i < length; i++) {
			try {
				ImageIcon icon = DesignerImageBroker.loadImage(images[i] + ".png");
				IMAGES.put(images[i], icon);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
	
	public static ImageIcon getImage(String key) {
		return IMAGES.get(key);
	}
	
	/**
	 * Uses the same key rule as BillDesignMgrPane.loadImage.
	 */
	public static ImageIcon loadImage(String key, boolean enabled) {
		String newKey;
		if (enabled) {
			newKey = key;
		} else {
			newKey = key + "_disable";
		}
		return getImage(newKey);
	}
}
