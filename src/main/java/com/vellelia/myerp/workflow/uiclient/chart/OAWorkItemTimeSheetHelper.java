/*
 * Draws a day-by-day bar chart of work item durations into an image. getImage() scans every item
 * for the earliest start day and the latest finish day, then sizes the image from that span. It
 * stores the font and the chart size in fields that drawChart() reads, so drawChart() only works
 * after getImage() has set them. The layout is a 120-pixel executor column followed by 30-pixel
 * day columns, with a 20-pixel header row and one 20-pixel row per item.
 */
package com.vellelia.myerp.workflow.uiclient.chart;

import com.vellelia.myerp.billform.common.TextRendererHelper;
import com.vellelia.myerp.common.DateUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Calendar;
import java.util.Date;

public class OAWorkItemTimeSheetHelper {
	private IWorkItemTimeSheetList timeSheetList = null;
	private Font font = null;
	private int chartWidth = 0;
	private int chartHeight = 0;
	private static final Color headerColor = new Color(125, 173, 211);
	private static final Color gridLineColor = Color.white;
	private static final Color headerTextColor = Color.white;
	private static final Color rowLineColor = Color.LIGHT_GRAY;
	private static final Color barColor = new Color(96, 143, 47);

	public OAWorkItemTimeSheetHelper(IWorkItemTimeSheetList flowList) {
		timeSheetList = flowList;
	}

	/**
	 * Drops the time of day by formatting to yyyy-MM-dd and parsing back; a null input or a parse
	 * failure gives null.
	 */
	private static Date truncateDate(Date date) {
		if (date != null) {
			String dateStr = DateUtil.format(date, "yyyy-MM-dd");
			try {
				return DateUtil.getDate(dateStr);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} 
		return null;

	}

	public Image getImage(Font f) {
		if (f == null) {
			f = new Font("Default", Font.PLAIN, 12);
		}
		font = f;
		int itemCount = timeSheetList.getWorkItemCount();
		Date minDate = null;
		Date maxDate = null;
		Date itemDate = null;
		Date itemDate2 = null;
		for (int i = 0; i < itemCount; ++i) {
			itemDate = timeSheetList.getWorkItemStartTime(i);
			itemDate2 = truncateDate(itemDate);
			if (itemDate2 != null) {
				if (minDate == null) {
					minDate = itemDate2;
				} else if (minDate.after(itemDate2)) {
					minDate = itemDate2;
				}
			}
			itemDate = timeSheetList.getWorkItemFinishTime(i);
			itemDate2 = truncateDate(itemDate);
			
			if (itemDate2 != null) {
				if (maxDate == null) {
					maxDate = itemDate2;
				} else if (maxDate.before(itemDate2)) {
					maxDate = itemDate2;
				}
			}
		}
		// With no usable dates, the range collapses to today.
		if (minDate == null) {
			minDate = new Date();
		}
		if (maxDate == null) {
			maxDate = new Date();
		}
		// new Date() carries a time of day, so both ends are truncated again.
		minDate = truncateDate(minDate);
		maxDate = truncateDate(maxDate);
		int days = 20;
		try {
			// For example, if between() returns 24, days is 25 and width is 120 + 25 * 30 = 870;
			// any span under 20 days, or a failed between(), is widened to 20.
			days = DateUtil.between(minDate, maxDate) + 1;
		} catch (Throwable e) {
			days = 20;
		}
		if (days < 20) {
			days = 20;
		}
		int width = 120 + days * 30;
		// One header row plus one row per item, so 3 items give 80 pixels.
		int height = (itemCount + 1) * 20;
		if (width <= 0) {
			width = 10;
		}
		// A negative item count, such as OATimeSheetList reports for a grid under two rows, brings
		// height to zero or below, and the floor of 10 catches it.
		if (height <= 0) {
			height = 10;
		}
		chartWidth = width;
		chartHeight = height;
		// The extra pixel in each direction holds the last vertical line at x = width and the last
		// horizontal line at y = height that drawChart() draws.
		BufferedImage img = new BufferedImage(width + 1, height + 1,
				BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		// 创建并填充背景
		Color c = g.getColor();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.setColor(c);

		drawChart(g, minDate, 20);

		return img;
	}

	private void drawChart(Graphics g, Date startDate, int rowHeight) {
		// 保存画笔颜色
		Color c = g.getColor();
		// 绘制表头的背景
		g.setColor(headerColor);
		g.fillRect(0, 0, this.chartWidth, 20);
		// 绘制表头的网格线
		int x = 120;
		int y = 0;
		// Recovers the day count from the stored width: 870 gives (870 - 120) / 30 = 25 columns.
		int dayColumns = (this.chartWidth - 120) / 30;
		g.setColor(gridLineColor);
		for (int i = 0; i < dayColumns; ++i) {
			g.drawLine(x, 2, x, 16);
			x += 30;
		}

		String text = null;
		// 列头
		g.setColor(headerTextColor);
		TextRendererHelper.drawText(g, this.font, "负责人", 0, 0, 120, 20, 0, 0);
		Date date = new Date(startDate.getTime());
		Calendar cal = Calendar.getInstance();
		int day = 0;
		x = 120;
		// Header labels show the day of month for every day column, starting at startDate.
		for (int i = 0; i < dayColumns; ++i) {
			cal.setTime(date);
			day = cal.get(Calendar.DAY_OF_MONTH);
			text = Integer.toString(day);
			TextRendererHelper.drawText(g, this.font, text, x, 0, 30, 20, 0, 0);
			x += 30;
			date = DateUtil.dateAdd(date, 1);
		}
		// 绘制表格中的横网格线
		y = 20;
		g.setColor(rowLineColor);
		int count = this.timeSheetList.getWorkItemCount();
		// count + 1 lines, from y = 20 down to y = 20 * (count + 1), mark the top and bottom of
		// every item row.
		for (int i = 0; i < count + 1; ++i) {
			g.drawLine(0, y, this.chartWidth, y);
			y += 20;
		}
		// 绘制表格中的竖网格线
		x = 120;
		// One line more than the day columns, starting at x = 120, bounds the labeled day columns.
		for (int i = 0; i < dayColumns + 1; ++i) {
			g.drawLine(x, 20, x, this.chartHeight);
			x += 30;
		}
		// 绘制表格中的文字
		g.setColor(Color.black);
		y = 20;
		String workItemName = null;
		for (int i = 0; i < count; ++i) {
			workItemName = timeSheetList.getWorkItemExecutor(i);
			// Each executor label is drawn in the left 120-pixel column of its row.
			TextRendererHelper.drawText(g, this.font, workItemName, 0, y, 120, 20, 0, 0);
			y += 20;
		}
		// 绘制表格中的火柴棍
		g.setColor(barColor);
		Date startDate2;
		Date finishDate2;
		y = 20;
		int startOffset;
		int endOffset;
		int barWidth;
		Date itemStartDate;
		Date itemFinishDate;
		for (int i = 0; i < count; ++i) {
			itemStartDate = timeSheetList.getWorkItemStartTime(i);
			itemFinishDate = timeSheetList.getWorkItemFinishTime(i);
			// An item missing either date gets no bar but still keeps its row, because y advances
			// below in every case.
			if(itemStartDate != null && itemFinishDate != null) {
				startDate2 = truncateDate(itemStartDate);
				finishDate2 = truncateDate(itemFinishDate);
				try{
					startOffset = DateUtil.between(startDate, startDate2);
					endOffset = DateUtil.between(startDate, finishDate2);
					x = 120 + startOffset * 30;
					// The bar runs through the end of the finish day: offsets 2 and 4 give x = 180
					// and width 120 + 5 * 30 - 180 = 90, which is three day columns.
					barWidth = 120 + (endOffset + 1) * 30 - x;
					// The 14-pixel bar starts 3 pixels below the row line and ends 3 pixels above
					// the next one; a finish before the start gives a negative width, which
					// fillRect leaves undrawn.
					g.fillRect(x, y + 3, barWidth, 14);
				}catch(Throwable e){
					e.printStackTrace();
				}
			}
			y += 20;
		}
		// 恢复画笔颜色
		g.setColor(c);
	}
}
