package com.vellelia.myerp.applite;

import com.vellelia.myerp.Version;
import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.IniReader;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.FileDownload;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import java.awt.Color;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class About extends JCentererDialog {

	private static final long serialVersionUID = 1L;

	private JEditorPane editpane = null;

	private JButton cmdOK = null;

	private JLabel label04 = null;
	private IniReader loginUI;
	private JLabel lbDog = null;
	private ImageIcon pic = null;

	/**
	 * Standalone launcher that shows the dialog with a new, never-shown Frame as its owner.
	 */
	public static void main(String[] args) throws Throwable {
		About about = new About(new Frame());
		about.setVisible(true);
	}

	/**
	 * Fills loginUI from LogInUI.ini decoded as GBK. A null download or any Throwable leaves
	 * loginUI null, which the constructor treats as every About value being empty.
	 */
	void loadInit() {
		byte[] content;
		try {
			content = FileDownload.instance.downloadFile(File.separator + "Module" + File.separator + "SCM"
					+ File.separator + "LogInUI.ini");
			if (content != null) {
				loginUI = new IniReader(content, "GBK");
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

	}

	public About(Frame frame) {
		super(frame, "", true);

		loadInit();
		// The picture path is built with backslashes under Module\SCM\Icon. With no configuration
		// it is just that folder path with nothing after it.
		String sPicFile = "";

		// 应该是一个相对路径
		sPicFile = "\\Module\\SCM\\Icon\\" + (loginUI == null ? "" : loginUI.getValue("About", "PicFile"));

		byte[] imageData = null;

		String sHexStr = "";
		try {
			imageData = FileDownload.instance.downloadFile(sPicFile);

			// Only a downloaded file whose path contains about.jpg, in any letter case, is turned
			// into a hex string. Any other picture, or a failed download, keeps sHexStr empty, so
			// the fixed comparison below cannot match.
			if ((imageData != null) && sPicFile.toLowerCase().contains("about.jpg")) {
				sHexStr = ByteUtil.security2HexString(imageData);
			}
		} catch (Throwable e1) {
		}

		pic = null;

		// On a match, the downloaded bytes are ignored and the about_background.jpg resource next
		// to DesignerImageBroker is used; if reading it fails, pic stays null and no image is
		// painted. Otherwise the downloaded bytes, if any, become the image directly.
		if (sHexStr.equalsIgnoreCase("94A9BCECAF23A0A92DCB7AB88D2CAC")) {
			InputStream is = DesignerImageBroker.class.getResourceAsStream("about_background.jpg");

			try {
				pic = new ImageIcon(ImageIO.read(is));
			} catch (IOException e1) {
			}
		} else {
			if (imageData != null) {
				pic = new ImageIcon(imageData);
			}
		}

		FormLayout formlayout02 = new FormLayout(
				"fill:20px:none,fill:385px:none,fill:90px:none",
				"fill:90px:none,fill:25px:none,fill:25px:none,fill:25px:none,fill:1px:grow,fill:25px:none,fill:30px:none,fill:6px:none");

		String sVersion = (loginUI == null ? "" : loginUI.getValue("About", "Version")) + "(" + App.t("平台版本号") + " "
				+ Version.getVersion() + ")";

		String sWebAddress = loginUI == null ? "" : loginUI.getValue("About", "WebAddress");
		StringBuffer sb = new StringBuffer();
		// The configured address is used both as the href and as the visible text. LinkFollower
		// receives it back as the event description.
		sb.append("<a href=\"" + sWebAddress + "\">" + sWebAddress + "</a>");
		String sCopyRight = loginUI == null ? "" : loginUI.getValue("About", "CopyRight");
		if (sCopyRight.equalsIgnoreCase("版权所有(C),示例公司1993-2009.")) {
			sCopyRight = "版权所有(C),示例公司1993-2013.";
		}

		JLabel label01 = new JLabel(sVersion);
		editpane = new JEditorPane();
		editpane.setContentType("text/html");
		editpane.setText(sb.toString());
		editpane.setEditable(false);
		editpane.addHyperlinkListener(new LinkFollower());
		editpane.setOpaque(false);
		lbDog = new JLabel();

		JLabel label03 = new JLabel(sCopyRight);

		String sOtherInfor = getInfo();

		label04 = new JLabel(sOtherInfor);

		cmdOK = new JButton("确定");
		cmdOK.setVisible(true);

		// Paints the background image at the panel origin before super.paint draws the child
		// components on top. When App.canPaint is false nothing is painted, not even the children.
		JPanel mainPanel = new JPanel() {
			private static final long serialVersionUID = 1L;

			@Override
			public void paint(Graphics g) {
				if (!App.canPaint()) {
					return;
				}
				if (pic != null) {
					g.drawImage(pic.getImage(), 0, 0, pic.getImageObserver());// 先画背影
				}
				super.paint(g);// 再把本panel的组件画上去
			}
		};
		mainPanel.setLayout(formlayout02);
		// CellConstraints arguments are column, row, width, height. lbDog spans columns 2-3 and
		// rows 5-6, so it shares cell (3,6) with the OK button.
		mainPanel.add(label01, new CellConstraints(2, 2, 2, 1));
		mainPanel.add(editpane, new CellConstraints(2, 3, 2, 1));
		mainPanel.add(label03, new CellConstraints(2, 4, 2, 1));
		mainPanel.add(lbDog, new CellConstraints(2, 5, 2, 2));
		mainPanel.add(cmdOK, new CellConstraints(3, 6, 1, 1));
		mainPanel.add(label04, new CellConstraints(2, 7, 2, 1));
		getContentPane().add(mainPanel);
		setContentPane(mainPanel);
		mainPanel.setOpaque(false);
		cmdOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				About.this.cancel();
			}
		});

		// Undecorated is set here, before the dialog is first shown, because Swing rejects the
		// change on a displayable window. The fully transparent background is skipped when
		// DataConstant.isNewDesigner is set.
		this.setSize(528, 308);
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		this.setUndecorated(true);
		if (!DataConstant.isNewDesigner)
			this.setBackground(new Color(0, 0, 0, 0));
		this.setModal(true);
	}

	public void setDogInfo(String sInfo) {
		lbDog.setText(sInfo);
	}

	/**
	 * Recomputes the statistics line from App's current counters and repaints. LogInUI.ini is not
	 * read again.
	 */
	public void RefreshInfo() {
		String sOtherInfor = getInfo();
		label04.setText(sOtherInfor);
		this.repaint();
	}

	/**
	 * Divides each counter by 1000 for display. For example, 2048 bytes sent and 1024 received
	 * over 1000 ms give sd:2.048k, rd:1.024k, t:1.0s and s of about 3.0k/s (3072 / 1000 / 1.024).
	 * The arithmetic is in floating point, so a zero transfer time prints Infinity or NaN rather
	 * than throwing.
	 */
	private String getInfo() {
		String sOtherInfor = "c:" + App.midCallCount + ",sd:" + App.sendSizes.floatValue() / 1000 + "k,rd:"
				+ App.receiveSizes.floatValue() / 1000 + "k,t:" + App.transTimes.floatValue() / 1000 + "s,s:"
				+ (App.sendSizes.floatValue() + App.receiveSizes.longValue()) / App.transTimes.longValue() / 1.024
				+ "k/s,mt:" + App.midTimes.floatValue() / 1000 + "s";
		return sOtherInfor;
	}

	/**
	 * Disposes rather than hides, so the OK button releases the dialog even though the close
	 * operation is HIDE_ON_CLOSE.
	 */
	private void cancel() {
		dispose();
	}

	class LinkFollower implements HyperlinkListener {

		public void hyperlinkUpdate(HyperlinkEvent e) {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				// Only the first space-separated token of the href is used. It is re-encoded to
				// ASCII through URI and passed, quoted, to cmd.exe start. An invalid URI or a
				// failed process launch is only printed.
				StringTokenizer st = new StringTokenizer(e.getDescription(), " ");
				if (st.hasMoreTokens()) {

					String s = st.nextToken();

					System.err.println("token: " + s);

					try {
						String url = new URI(s).toASCIIString();
						Runtime.getRuntime().exec(
								new String[] { "cmd.exe", "/c", "start", "iexplore", "\"" + url + "\"" });
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}
}
