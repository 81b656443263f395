/* Stand-in for the vendor's JBCL ButtonControl: a plain Button. */
package com.borland.jbcl.control;

import java.awt.Button;

public class ButtonControl extends Button {
}
