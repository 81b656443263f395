/* Stand-in for the vendor's JBCL XYLayout: places each component at its XYConstraints, offset by the container's insets. */
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

public class XYLayout implements LayoutManager2 {
  private static final XYConstraints DEFAULT = new XYConstraints(0, 0, -1, -1);

  private final Map<Component, XYConstraints> constraints = new HashMap<>();
  private int width;
  private int height;

  public XYLayout() {
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  @Override
  public void addLayoutComponent(Component comp, Object cons) {
    if (cons instanceof XYConstraints) {
      constraints.put(comp, (XYConstraints) cons);
    } else {
      constraints.remove(comp);
    }
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
    constraints.remove(comp);
  }

  private Dimension sizeOf(Component comp, XYConstraints c) {
    Dimension pref = comp.getPreferredSize();
    int w = c.width < 0 ? pref.width : c.width;
    int h = c.height < 0 ? pref.height : c.height;
    return new Dimension(w, h);
  }

  private XYConstraints constraintsOf(Component comp) {
    XYConstraints c = constraints.get(comp);
    return c == null ? DEFAULT : c;
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    synchronized (parent.getTreeLock()) {
      int right = 0;
      int bottom = 0;
      for (Component comp : parent.getComponents()) {
        XYConstraints c = constraintsOf(comp);
        Dimension d = sizeOf(comp, c);
        right = Math.max(right, c.x + d.width);
        bottom = Math.max(bottom, c.y + d.height);
      }
      right = Math.max(right, width);
      bottom = Math.max(bottom, height);
      Insets in = parent.getInsets();
      return new Dimension(right + in.left + in.right, bottom + in.top + in.bottom);
    }
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
  }

  @Override
  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  @Override
  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }

  @Override
  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  @Override
  public void invalidateLayout(Container target) {
  }

  @Override
  public void layoutContainer(Container parent) {
    synchronized (parent.getTreeLock()) {
      Insets in = parent.getInsets();
      for (Component comp : parent.getComponents()) {
        XYConstraints c = constraintsOf(comp);
        Dimension d = sizeOf(comp, c);
        comp.setBounds(in.left + c.x, in.top + c.y, d.width, d.height);
      }
    }
  }
}
