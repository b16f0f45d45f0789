/*
 * Small undecorated, always-on-top window, centred on the screen, that shows a loading text and,
 * when the server supplies one, an animated image. Showing is split in two: setVisible(true) does
 * not show the frame itself but starts a SliderRepaintTask on a new thread, while showFrame calls
 * JFrame's own setVisible(true) and bypasses the override. Hiding goes straight to JFrame.
 */
package com.vellelia.myerp.billui.common;

import com.vellelia.myerp.core.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

import unnamed.FrameCloseListener;
import unnamed.ProgressRunner;
import unnamed.SliderRepaintTask;

public class SliderFrame extends JFrame{

	public JLabel loadingLabel = new JLabel();
	
	public void setValue(String value) {
		loadingLabel.setText(value);
	}
	
	public SliderFrame() {
        // 设置窗口关闭事件
        addWindowListener(new FrameCloseListener(this));

        // 设置窗口大小
        this.setSize(300, 64);

        // 设置窗口坐标
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        int width = this.getWidth();
        int height = this.getHeight();
        // Centres the 300 by 64 window; on a 1920 by 1080 screen, x = 960 - 150 = 810 and y = 540
        // - 32 = 508.
        this.setBounds(scrSize.width / 2 - width / 2, scrSize.height / 2 - height / 2, width, height);

        // 创建面板
        JPanel contentPanel = new JPanel();
        this.setContentPane(contentPanel);
        contentPanel.setBackground(new Color(0xFF, 0xFF, 0xE1));
        contentPanel.setBorder(BorderFactory.createLineBorder(new Color(0xD9, 0xD8, 0xCE)));
        contentPanel.setLayout(new BorderLayout());
        Insets borderInsets = contentPanel.getInsets();

        // 创建进度条
        JProgressBar progressBar = new JProgressBar(0, 100);
        progressBar.setIndeterminate(true); // 设置为动画模式
        progressBar.setValue(0); // 初始化进度值为0
        progressBar.setStringPainted(false); // 不显示文本
        progressBar.setVisible(false); // 设置进度条不显示

        // 设置进度条的坐标及大小
        Dimension preferredSize = progressBar.getPreferredSize();
        int progressBarX = borderInsets.left + 20;
        int progressBarY = borderInsets.top + 50;
        int progressBarWidth = preferredSize.width + 100;
        int progressBarHeight = preferredSize.height;
        progressBar.setBounds(progressBarX, progressBarY, progressBarWidth, progressBarHeight);
        contentPanel.add(progressBar);

        // 设置循环进度模式
        ProgressRunner model = new ProgressRunner(progressBar);
        // The runner is started here in the constructor, while the bar itself stays hidden.
        model.start();

        loadingLabel.setBounds(borderInsets.left + 20, borderInsets.top + 20, 100, 300);
        loadingLabel.setHorizontalAlignment(SwingConstants.CENTER);
        byte[] iconBytes = ImageLoader.getServerImageBytes("loading_ani.gif");
        // The image is optional; without bytes from the server the label shows only its text.
        if (iconBytes != null)
            loadingLabel.setIcon(new ImageIcon(iconBytes));

        contentPanel.add(loadingLabel, BorderLayout.CENTER);

        this.repaint();

        // Swing allows setUndecorated only while the frame is not yet displayable, so this call
        // must stay here, before the frame is first shown.
        setUndecorated(true);
        setAlwaysOnTop(true); // 保持在最上层
    }

	// 需要使用另一个线程来更新dialog
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
	        // A call made while the frame is already visible starts no further thread.
	        if(!this.isVisible()){  
	        	 // 创建一个新的线程
	            SliderRepaintTask task = new SliderRepaintTask(this);
	            new Thread(task).start();
	         }  
		} else {
			super.setVisible(visible);
		}
	}
	
	/**
	 * The argument is ignored; the frame is always shown.
	 */
	public final void showFrame(boolean value) {
		super.setVisible(true);
	}
}
