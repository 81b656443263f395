/* Stand-in for the vendor's JBCL XYConstraints: an absolute position and size; -1 for width or height means the preferred size. */
package com.borland.jbcl.layout;

public class XYConstraints {
  final int x;
  final int y;
  final int width;
  final int height;

  public XYConstraints(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
