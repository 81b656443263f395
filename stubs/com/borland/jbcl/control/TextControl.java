/* Stand-in for the vendor's JBCL TextControl: a read-only text display (setText and getText are inherited from Label). */
package com.borland.jbcl.control;

import java.awt.Label;

public class TextControl extends Label {
}
