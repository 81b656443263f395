/* Stand-in for the vendor's JBCL TextFieldControl: a plain TextField. */
package com.borland.jbcl.control;

import java.awt.TextField;

public class TextFieldControl extends TextField {
}
