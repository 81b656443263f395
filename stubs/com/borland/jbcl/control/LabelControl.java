/* Stand-in for the vendor's JBCL LabelControl: a plain Label (setText and getText are inherited). */
package com.borland.jbcl.control;

import java.awt.Label;

public class LabelControl extends Label {
}
