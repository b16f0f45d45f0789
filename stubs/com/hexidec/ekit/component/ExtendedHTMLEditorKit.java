// Stand-in for com.hexidec.ekit.component.ExtendedHTMLEditorKit of the Ekit HTML editor (hexidec.com),
// which no Maven registry serves. The project uses only what it inherits from Swing's HTMLEditorKit
// (insertHTML, read, createDefaultDocument).
package com.hexidec.ekit.component;

import javax.swing.text.html.HTMLEditorKit;

/**
 * The editor kit of EkitCore's text pane: Swing's HTMLEditorKit.
 */
public class ExtendedHTMLEditorKit extends HTMLEditorKit {
}
