package com.vellelia.myerp.applite;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import com.vellelia.myerp.billform.split.JBillSplitPane;

class DefaultMDIMainLayoutTest {

    @Test
    void showingTheHiddenMenuUnfoldsItWithTheConfiguredDivider() {
        MDIDesktopPane desktop = new MDIDesktopPane(null);
        desktop.initContentPane();
        MDILayoutProfile profile = new MDILayoutProfile();
        profile.addProfile("splitLineWidth", "4");
        MainMenuBar menuBar = new MainMenuBar(new InternalMenuBar(), false, "");
        DefaultMDIMainLayout layout = new DefaultMDIMainLayout();
        layout.setProfile(profile);
        layout.setDesktop(desktop);
        layout.setTarget(new IMDIMainLayoutTarget() {
            public Component getMenuTreeTitle() { return null; }
            public Component getMenuTree() { return new JPanel(); }
            public Component getMainTitle() { return null; }
            public MainMenuBar getMainMenuBar() { return menuBar; }
            public Component getWorkspace() { return new JPanel(); }
        });
        layout.createLayout();
        layout.setLeftMenuVisible(false, true);
        layout.setLeftMenuVisible(true, false);
        JBillSplitPane pane = (JBillSplitPane) desktop.getContentPane().getComponent(0);
        pane.setSize(400, 300);
        pane.doLayout();
        assertFalse(pane.isFirstFold());
        assertEquals(4, pane.getComponent(0).getWidth());
    }
}
