package lanmevio;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.JDesktopPane;

/**
 * Desktop of the diagram: holds the element frames and draws a connector line from each frame to
 * every frame opened from it.
 */
public class LanmevioDiagramPane extends JDesktopPane {
  // Mezera mezi zdrojem a novým panelem
  private static final int MEZERA = 40;

  // Přechody: dvojice {zdroj, cíl}
  private ArrayList<LanmevioElement[]> prechodList = new ArrayList<LanmevioElement[]>();

  public LanmevioDiagramPane() {
    // The name label's drag handlers expect the frame to stay in place until the drag ends.
    setDragMode(OUTLINE_DRAG_MODE);
  }

  public void pridatLanmevioElement(LanmevioElement element, LanmevioElement zdroj) {
    add(element);
    // Packed only inside the desktop, where the tables' headers are in their scroll panes.
    element.pack();

    if (zdroj != null) {
      // Right of the source, below the frames already opened from it that would overlap.
      Rectangle bounds = element.getBounds();
      bounds.setLocation(zdroj.getX() + zdroj.getWidth() + MEZERA, zdroj.getY());
      for (boolean volno = false; !volno;) {
        volno = true;
        for (LanmevioElement[] prechod : prechodList)
          if (prechod[0] == zdroj && prechod[1].getBounds().intersects(bounds)) {
            bounds.y = prechod[1].getY() + prechod[1].getHeight() + MEZERA;
            volno = false;
          }
      }
      element.setLocation(bounds.getLocation());
      prechodList.add(new LanmevioElement[] {zdroj, element});
    }

    // Moving or resizing a frame redraws the connectors.
    element.addComponentListener(new ComponentAdapter() {
      public void componentMoved(ComponentEvent e) {
        repaint();
      }
      public void componentResized(ComponentEvent e) {
        repaint();
      }
    });
    repaint();
  }

  public static void nastavPrechody() {
    // Nothing to do: each pane's component listener already redraws the connectors when a frame
    // changes size.
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // Drawn under the frames, from centre to centre, so only the part between them shows.
    g.setColor(Color.BLACK);
    for (LanmevioElement[] prechod : prechodList) {
      Rectangle zdroj = prechod[0].getBounds();
      Rectangle cil = prechod[1].getBounds();
      g.drawLine((int) zdroj.getCenterX(), (int) zdroj.getCenterY(), (int) cil.getCenterX(), (int) cil.getCenterY());
    }
  }
}
