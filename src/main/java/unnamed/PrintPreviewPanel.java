package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JComponent;

/**
 * A component that displays the current page of a book for a printer job	and allows
 * controls for paging through the book.
 */
final class PrintPreviewPanel extends JComponent
{
	Book					pageBook;
	int						pageIndex;
	
	public PrintPreviewPanel(Book p_pageBook)
	{
		super();
		this.pageBook = p_pageBook;
		this.pageIndex = 0;
	}
	
	public final void paintComponent(Graphics p_g)
	{
		Graphics2D  l_g2 = (Graphics2D)p_g;
		PageFormat  l_pageFormat     = this.pageBook.getPageFormat(this.pageIndex);
		double      l_pw    			 = l_pageFormat.getWidth();
		double      l_ph    			 = l_pageFormat.getHeight();
		// One pixel is taken off each dimension so the right and bottom edges of the page frame
		// stay inside the component.
		double      l_sx			 	 = getWidth() - 1;
		double      l_sy 			 = getHeight() - 1;

		/**
		 * scale page to fit component
		 */
		double      l_scaleFactor = 0.0D;
		double      l_tx = 0.0D;
		double      l_ty = 0.0D;
		// When the page is relatively narrower than the area, it fits the height and centres
		// horizontally; otherwise it fits the width and centres vertically. For example, a 612x792
		// page in a 400x300 area gives a scale of 299/792 ≈ 0.378 and tx ≈ 0.5 × (399 − 231) = 84.
		if (l_pw / l_ph < l_sx / l_sy)
		{
			l_scaleFactor = l_sy / l_ph;
			l_tx = 0.5D * (l_sx - l_scaleFactor * l_pw);
		}
		else
		{
			l_scaleFactor = l_sx / l_pw;
			l_ty = 0.5D * (l_sy - l_scaleFactor * l_ph);
		}
		l_g2.translate((float)l_tx, (float)l_ty);
		l_g2.scale((float)l_scaleFactor, (float)l_scaleFactor);

		/**
		 * draw page frame
		 */
		Rectangle2D.Double  l_page = new Rectangle2D.Double(0.0D, 0.0D, l_pw, l_ph);
		l_g2.setPaint(Color.white);
		l_g2.fill(l_page);
		l_g2.setPaint(Color.black);
		l_g2.draw(l_page);

		Printable  l_printable = this.pageBook.getPrintable(this.pageIndex);

		try
		{
			/**
			 * draw page content
			 */
			l_printable.print(l_g2, l_pageFormat, this.pageIndex);
		}
		catch (PrinterException l_exception)
		{
			/**
			 * draw a X on page if we run into an exception
			 * thrown by the Printable
			 */
			l_g2.draw(new Line2D.Double(0.0D, 0.0D, l_pw, l_ph));
			l_g2.draw(new Line2D.Double(l_pw, 0.0D, 0.0D, l_ph));
		}
	}
	
	public final void movePage(int p_relPos)
	{
		int      l_newPageIndex = this.pageIndex + p_relPos;
		// Out-of-range moves are ignored without a repaint, so pageIndex stays within [0, page
		// count).
		if ((l_newPageIndex >= 0)
				&& (l_newPageIndex < this.pageBook.getNumberOfPages()))
		{
			this.pageIndex = l_newPageIndex;
			repaint();
		}
	}
}
