/* Stand-in for the vendor's JBCL BevelPanel: a plain Panel. */
package com.borland.jbcl.control;

import java.awt.Panel;

public class BevelPanel extends Panel {
}
