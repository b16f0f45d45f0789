/*
 * Light gray panel that holds one ReportDesignPaper in its center; reports passed to addReport are
 * added onto that paper.
 */
package com.vellelia.myerp.billui.report;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;

import javax.swing.JPanel;

public class YLeftPanel extends JPanel{
	
    private static final long serialVersionUID = 1L;

	private ReportDesignPaper paper = new ReportDesignPaper();

	public ReportDesignPaper getPaper() {
		return paper;
	}
	
	/**
	 * In each direction, the middle track takes the paper's preferred size, and the two outer
	 * tracks start at 50px and grow equally, keeping the paper centered.
	 */
	private FormLayout layout = new FormLayout("fill:50px:g,fill:p,fill:50px:g","fill:50px:g,fill:p,fill:50px:g");
	
	public YLeftPanel(){
		this.init();
	}
	
	private void init() {
		this.setBackground(Color.lightGray);
		this.setLayout(this.layout);
		
		this.add(this.paper, new CellConstraints(2,2,1,1));
	}
	
	public void addReport(ReportDesignReport report){
		this.paper.add(report);
	}

}
