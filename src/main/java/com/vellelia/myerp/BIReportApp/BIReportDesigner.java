package com.vellelia.myerp.BIReportApp;

import com.vellelia.myerp.bireport.BIReportDesignForm;
import com.vellelia.myerp.report.IReportDesignerCallback;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import lombok.SneakyThrows;

/**
 * Starts the BI report designer over the solution's Module/SCM/BIReports (run from the project
 * folder); its icons come through BIReportImageBroker.
 */
public class BIReportDesigner implements IReportDesignerCallback {

	public static void main(String[] args) {
		BIReportImageBroker.init();
		JFrame frame = new JFrame("BI报表设计");
		frame.setContentPane(new BIReportDesignForm("src/main/webapp/WEB-INF/config/", new BIReportDesigner()));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(800, 600);
		frame.setVisible(true);
	}

	/**
	 * The form asks for the enabled icon with isMask true; the disabled one is the key with
	 * "_disable".
	 */
	public ImageIcon loadImage(String filename, boolean isMask) {
		return BIReportImageBroker.getImage(isMask ? filename : filename + "_disable");
	}

	@SneakyThrows
	public BufferedImage loadBufferedImage(String imgName) {
		return BIReportImageBroker.loadBufferedImage(imgName);
	}

	public boolean resetConfig() {
		return false;
	}

	public void loadConfig(String configFile) {
	}
}
