/*
 * A small Swing window takes a folder path from a text field and, when the button is clicked,
 * passes it to BMUtil.run2, which writes encrypted .bm copies of that folder's XML files. A
 * success dialog follows only a normal return, and any Throwable is only printed to stderr.
 * Closing the window ends the whole JVM.
 */
package com.vellelia.myerp.tools.BMCreate;

import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class BMCreate extends JFrame {
    
	private static final long serialVersionUID = 1L;

	public static void main(String[] args) {
		new BMCreate("yigo平台 BM文件生成器");
	}
	
	public BMCreate(String title){
		super(title);

                // Three columns put 5px margins around one 375px content column, and five rows
                // give two 30px cells separated by 5px gaps, so the field sits in cell (2,2) and
                // the button in (2,4).
                LayoutManager layout = new FormLayout(
                "fill:5px:none,fill:375px:none,fill:5px:none",
                "fill:5px:none,fill:30px:none,fill:5px:none,fill:30px:none,fill:5px:none");
                this.setLayout(layout);
		
                final JTextField text = new JTextField("Config URL");
		// The placeholder text is preselected so that typing replaces it.
		text.selectAll();
		
                JButton button = new JButton("生成BM文件");
                button.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        String path = text.getText();
                        BMUtil bm = new BMUtil(path);
                        
                        try {
                            // run2 returns quietly when the path is not a directory, and the
                            // success dialog still appears in that case.
                            bm.run2();
                            JOptionPaneEx.showMessageDialog(null, "BM文件生成完成,存放在Bill目录中!",
            						"BM文件生成器", JOptionPane.INFORMATION_MESSAGE);
                        } catch (Throwable e1) {
                            // Failures reach only the console, so the user sees no dialog.
                            e1.printStackTrace();
                        }
                    }
                    
		});
		
                this.add(text, new CellConstraints(2,2,1,1));
		
                this.add(button, new CellConstraints(2,4,1,1));
		
		Toolkit toolKit = Toolkit.getDefaultToolkit(); 
		Dimension screenSize = toolKit.getScreenSize();
		// Centering example: on a 1920x1080 screen this places the window at x=810, y=340, sized
		// 400x300.
		this.setBounds((screenSize.width-300)/2, (screenSize.height-400)/2,400, 300);
		
		this.addWindowListener(new WindowAdapter() { 
			public void windowClosing(WindowEvent e) {
				System.exit(0); 
			} 
		});//关闭窗口时结束程序
		this.setVisible(true);
	}
	
}
