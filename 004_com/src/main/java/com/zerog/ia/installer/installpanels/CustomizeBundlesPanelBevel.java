/*
 * Paints a two-pixel sunken bevel around the canvas, with dark shades on the top and left edges
 * and lighter ones on the bottom and right.
 */
package com.zerog.ia.installer.installpanels;

import java.awt.Graphics;

import unnamed.ZeroGColors;
import unnamed.ZeroGCanvas;

public class CustomizeBundlesPanelBevel extends ZeroGCanvas {
  public void paint(Graphics g) {
    super.paint(g);

	// i and j are the last pixel column and row; the outer lines sit on 0, i and j, and the inner
	// lines one pixel further in.
	int i = getCanvasSize().width - 1;
	int j = getCanvasSize().height - 1;
	g.setColor(ZeroGColors.getControlColor().darker());

	g.drawLine(0, 0, i, 0);
	g.drawLine(0, 0, 0, j);
	g.setColor(ZeroGColors.getControlColor().darker().darker());

	g.drawLine(1, 1, i - 2, 1);
	g.drawLine(1, 1, 1, j - 2);
	g.setColor(ZeroGColors.getControlColor());

	g.drawLine(1, j - 1, i - 1, j - 1);
	g.drawLine(i - 1, 1, i - 1, j - 1);
	g.setColor(ZeroGColors.getControlColor().brighter());

	g.drawLine(0, j, i, j);
	g.drawLine(i, 0, i, j);
  }
}
