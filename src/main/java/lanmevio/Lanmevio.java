/*
 * Reads the XML file named by the first argument into a DOM, then on the Swing event thread builds
 * a 1024 by 768 window whose content pane is the diagram desktop. It adds one frame for the root
 * element with no source frame, so that frame gets no connector.
 */
package lanmevio;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Start: shows the XML file named by the argument as a diagram in the main window.
 */
public class Lanmevio {
  public static void main(String[] args) throws Exception {
    if (args.length == 0) {
      System.err.println("Použití: java -jar lanmevio.jar SOUBOR.xml");
      System.exit(1);
    }
    final File soubor = new File(args[0]);
    // A parse error is thrown out of main here, before any window is created.
    final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(soubor);

    // invokeAndWait makes main return only once the window and the root frame exist, which the
    // start test relies on when it looks for the window.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        JFrame frame = new JFrame(soubor.getName());
        LanmevioDiagramPane diagramPane = new LanmevioDiagramPane();
        frame.setContentPane(diagramPane);
        frame.setSize(1024, 768);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
        diagramPane.pridatLanmevioElement(new LanmevioElement(document.getDocumentElement()), null);
      }
    });
  }
}
