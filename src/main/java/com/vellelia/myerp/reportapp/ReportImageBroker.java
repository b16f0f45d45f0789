/*
 * Loads toolbar images from classpath resources found relative to this class's package and caches
 * them by name. init reads each listed name plus ".png" through loadImage and stores the icons in
 * a sorted map, which getImage then serves; before init runs, every lookup misses.
 * loadBufferedImage reads a single resource directly, without the cache.
 */
package com.vellelia.myerp.reportapp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ReportImageBroker {
	/**
	 * ImageIO.read rejects a null stream, so a missing resource ends in an exception here rather
	 * than a null result.
	 */
	public static BufferedImage loadBufferedImage(String fileName) throws IOException {
		InputStream inputStream = ReportImageBroker.class.getResourceAsStream(fileName);
		return ImageIO.read(inputStream);
	}

	/**
	 * Copies the resource into memory one byte at a time and builds the icon from those bytes. A
	 * missing resource gives null, a read error is swallowed and also gives null, and only a
	 * failure while closing escapes as IOException.
	 */
	public static ImageIcon loadImage(String filename) throws IOException {
		InputStream inputStream = ReportImageBroker.class.getResourceAsStream(filename);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			if (inputStream != null) {
				while (true) {
					int ch = inputStream.read();
					if (ch < 0) {
						break;
					}
					outputStream.write(ch);
				}

				return new ImageIcon(outputStream.toByteArray());
			}
		} catch (IOException ex) {
			// unreadable resource: no image
		} finally {
			// The finally block runs after the early return as well, so the streams are closed on
			// every path.
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}
		return null;
	}

	public static void init() {
		// Names come in pairs, a base name and its _disable form; the map key is the name without
		// ".png".
		final String[] IMAGE_NAMES = { 
				"append_column", "append_column_disable", "append_row", "append_row_disable", 
				"back_color", "back_color_disable", "border_color", "border_color_disable", 
				"bottom_align", "bottom_align_disable", "cell_bottom_border", "cell_bottom_border_disable", 
				"cell_full_border", "cell_full_border_disable", "cell_full_out_border",
				"cell_full_out_border_disable", "cell_left_border", "cell_left_border_disable",
				"cell_no_border", "cell_no_border_disable", "cell_out_bottom_border",
				"cell_out_bottom_border_disable", "cell_out_left_border", "cell_out_left_border_disable",
				"cell_out_right_border", "cell_out_right_border_disable", "cell_out_top_border",
				"cell_out_top_border_disable", "cell_right_border", "cell_right_border_disable",
				"cell_top_border", "cell_top_border_disable", "center_align", "center_align_disable",
				"clear_field", "clear_field_disable", "delete_column", "delete_column_disable",
				"delete_report", "delete_report_disable", "delete_row", "delete_row_disable", "down",
				"down_disable", "field_info", "field_info_disable", "folder", "folder_disable", "fore_color",
				"fore_color_disable", "insert_chart", "insert_chart_disable", "insert_column",
				"insert_column_disable", "insert_picture", "insert_picture_disable", "insert_row",
				"insert_row_disable", "left_align", "left_align_disable", "merge_cell", "merge_cell_disable",
				"modify_report", "modify_report_disable", "new_report", "new_report_disable", "preview",
				"preview_disable", "print_setup", "print_setup_disable", "right_align", "right_align_disable",
				"save_report", "save_report_disable", "set_number_field", "set_number_field_disable",
				"set_text_field", "set_text_field_disable", "split_cell", "split_cell_disable", "top_align",
				"top_align_disable", "up", "update", "update_disable", "up_disable", "vcenter_align",
				"vcenter_align_disable",
				"bold", "bold_disable", "italic", "italic_disable", "underline", "underline_disable", 
				"order", "order_disable", 
				"cancelall", "cancelall_disable",
				"copy_new_report", "copy_new_report_disable",
				"export", "export_disable",
				"import", "import_disable",
				"updatetoserver", "updatetoserver_disable",
				"cell_multi_column", "cell_multi_column_disable"
		};

		int len = IMAGE_NAMES.length;
		for (int i = 0; i < len; i++) {
			try {
				// A missing file is stored as a null value rather than skipped, since loadImage
				// returns null instead of throwing.
				ImageIcon image = ReportImageBroker.loadImage(IMAGE_NAMES[i] + ".png");
				IMAGES.put(IMAGE_NAMES[i], image);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null for unknown names, for names whose resource was missing, and for every name
	 * before init has run.
	 */
	public static ImageIcon getImage(String imageName) {
		return IMAGES.get(imageName);
	}

	/**
	 * A static map shared by all callers; init fills it and getImage only reads from it.
	 */
	private static TreeMap<String, ImageIcon> IMAGES = new TreeMap<String, ImageIcon>();
}
