package com.vellelia.myerp.ui.ReMigrate;

public class JTreeCellRenderer {
}
