/*
 * Tests drive the diagram by dispatching synthetic mouse events straight to components, so
 * listeners run synchronously with no event queue or robot. Helpers parse XML strings into DOM
 * roots and build a diagram pane as main does, optionally inside a visible window kept in okno,
 * which the After method disposes. They then reach into an element frame's content pane by index:
 * component 0 is the name label, and components 1 and 2 are scroll panes holding the two tables.
 * Tests that show a window need a display, because a JFrame cannot be created headless.
 */
package lanmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LanmevioTest {
  /**
   * Foreground expected on the name label of a frame that is not selected.
   */
  private static final Color TMAVE_MODRA = new Color(0, 0, 132);

  /**
   * Gives each test a fresh folder that is deleted afterwards; the start test writes its XML file
   * there.
   */
  @Rule
  public TemporaryFolder slozka = new TemporaryFolder();
  /**
   * Window opened by the current test, or the one main opened; disposing it after each test keeps
   * windows from piling up.
   */
  private JFrame okno;

  @After
  public void zavrit() {
    if (okno != null) okno.dispose();
  }

  private static Element koren(String xml) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
  }

  /**
   * getElementsByTagName returns matching descendants in document order, not the element itself;
   * the list feeds the aggregate constructor of LanmevioElement.
   */
  private static ArrayList<Node> skupina(Element koren, String jmeno) {
    ArrayList<Node> skupina = new ArrayList<Node>();
    NodeList nodeList = koren.getElementsByTagName(jmeno);
    for (int i = 0; i < nodeList.getLength(); i++) skupina.add(nodeList.item(i));
    return skupina;
  }

  /** Diagram holding the root element's frame, as the start builds it; shown in a window if asked. */
  private LanmevioDiagramPane diagram(String xml, boolean zobrazit) throws Exception {
    LanmevioDiagramPane diagramPane = new LanmevioDiagramPane();
    if (zobrazit) {
      okno = new JFrame();
      okno.setContentPane(diagramPane);
      okno.setSize(800, 600);
      okno.setVisible(true);
    }
    else diagramPane.setSize(800, 600);
    diagramPane.pridatLanmevioElement(new LanmevioElement(koren(xml)), null);
    return diagramPane;
  }

  private static LanmevioElement panel(LanmevioDiagramPane diagramPane, int i) {
    // Tests use index 0 for the root frame and higher indexes for frames opened later.
    return (LanmevioElement) diagramPane.getAllFrames()[i];
  }

  private static JLabel nazev(JInternalFrame element) {
    return (JLabel) element.getContentPane().getComponent(0);
  }

  /** Table 1 is the attribute or aggregate table, table 2 the subelement or Metadata table. */
  private static JTable tabulka(JInternalFrame element, int i) {
    return (JTable) ((JScrollPane) element.getContentPane().getComponent(i)).getViewport().getView();
  }

  private static JLabel bunka(JTable table, int row, int column) {
    // prepareRenderer applies the table's colours and selection to the renderer, so text and
    // background are what the user sees; the cast assumes label renderers.
    return (JLabel) table.prepareRenderer(table.getCellRenderer(row, column), row, column);
  }

  /** A left mouse button event; the button is down during press and drag. */
  private static void mys(Component c, int id, int x, int y, int pocet) {
    // BUTTON1_DOWN_MASK is set only for press and drag, as with a real mouse, where the button is
    // no longer down in the release and click events.
    c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, pocet, false, MouseEvent.BUTTON1));
  }

  private static void dvojklik(JTable table, int row) {
    // Each event is aimed 2 pixels inside the cell of column 0; the press lets the table select
    // that row before the click with count 2 arrives.
    Rectangle r = table.getCellRect(row, 0, true);
    mys(table, MouseEvent.MOUSE_PRESSED, r.x + 2, r.y + 2, 1);
    mys(table, MouseEvent.MOUSE_RELEASED, r.x + 2, r.y + 2, 1);
    mys(table, MouseEvent.MOUSE_CLICKED, r.x + 2, r.y + 2, 2);
  }

  /** Presses, drags and releases on the label as a real mouse does: positions relative to the label where it stands. */
  private static void tahnout(LanmevioElement element, int dx, int dy) {
    JLabel label = nazev(element);
    int x = element.getX(), y = element.getY();
    mys(label, MouseEvent.MOUSE_PRESSED, 10, 5, 1);
    for (int krok = 1; krok <= 2; krok++)
      mys(label, MouseEvent.MOUSE_DRAGGED, 10 + dx * krok / 2 - (element.getX() - x), 5 + dy * krok / 2 - (element.getY() - y), 1);
    mys(label, MouseEvent.MOUSE_RELEASED, 10 + dx - (element.getX() - x), 5 + dy - (element.getY() - y), 1);
  }

  @Test
  public void startOpensRootElementFrame() throws Exception {
    File soubor = slozka.newFile("doklad.xml");
    FileWriter writer = new FileWriter(soubor);
    writer.write("<doklad cislo=\"7\"><polozka/></doklad>");
    writer.close();

    Lanmevio.main(new String[] {soubor.getPath()});

    for (Frame frame : Frame.getFrames())
      if (frame.isVisible() && "doklad.xml".equals(frame.getTitle())) okno = (JFrame) frame;
    JInternalFrame[] frames = ((LanmevioDiagramPane) okno.getContentPane()).getAllFrames();
    assertEquals(1, frames.length);
    assertEquals("doklad", nazev(frames[0]).getText());
  }

  @Test
  public void elementFrameListsAttributesTextAndSubelements() throws Exception {
    // Attribute a comes first, then a #text row for the text t; both g children share one row.
    Element koren = koren("<r a=\"1\">t<g/><c>text</c><g/><d/><e><f/></e></r>");
    LanmevioElement element = new LanmevioElement(koren);

    assertEquals("r", nazev(element).getText());
    JTable atributy = tabulka(element, 1);
    assertEquals(2, atributy.getRowCount());
    assertEquals("a", bunka(atributy, 0, 0).getText());
    assertEquals("1", bunka(atributy, 0, 1).getText());
    assertEquals("#text", bunka(atributy, 1, 0).getText());
    assertEquals("t", bunka(atributy, 1, 1).getText());

    JTable subelementy = tabulka(element, 2);
    // Rows follow first occurrence; a child with children shows ...->, c shows its text, and the
    // empty d shows an empty string.
    String[][] ocekavane = {{"g", "...->"}, {"c", "text"}, {"d", ""}, {"e", "...->"}};
    assertEquals(ocekavane.length, subelementy.getRowCount());
    for (int i = 0; i < ocekavane.length; i++) {
      assertEquals(ocekavane[i][0], bunka(subelementy, i, 0).getText());
      assertEquals(ocekavane[i][1], bunka(subelementy, i, 1).getText());
    }

    // An element with no attributes, text or children shows tables without headers.
    LanmevioElement prazdny = new LanmevioElement(skupina(koren, "d"));
    assertNull(tabulka(prazdny, 1).getTableHeader());
    assertNull(tabulka(prazdny, 2).getTableHeader());
  }

  @Test
  public void aggregateFrameHasColumnPerAttributeAndMetadata() throws Exception {
    // Two k elements form an aggregate whose title carries the count 2.
    LanmevioElement agregace = new LanmevioElement(skupina(koren("<r><k id=\"1\">x<n>A</n></k><k j=\"2\"><m/><n/></k></r>"), "k"));

    assertEquals("k (2)", nazev(agregace).getText());
    JTable table = tabulka(agregace, 1);
    assertEquals(4, table.getColumnCount());
    String[] sloupce = {"#Jméno", "#text", "id", "j"};
    // A cell is empty where an element lacks that attribute or text.
    String[][] ocekavane = {{"k", "x", "1", ""}, {"k", "", "", "2"}};
    for (int c = 0; c < sloupce.length; c++) {
      assertEquals(sloupce[c], table.getColumnName(c));
      for (int r = 0; r < 2; r++)
        assertEquals(ocekavane[r][c], bunka(table, r, c).getText());
    }
    // The missing id of the second k is drawn on a light grey background.
    assertEquals(Color.LIGHT_GRAY, bunka(table, 1, 2).getBackground());

    JTable metadata = tabulka(agregace, 2);
    // The Metadata table lists the child names of the group, expected in the order n then m.
    assertEquals(2, metadata.getRowCount());
    assertEquals("n", metadata.getValueAt(0, 0));
    assertEquals("m", metadata.getValueAt(1, 0));
  }

  @Test
  public void metadataDoubleClickAddsChildColumnOnce() throws Exception {
    LanmevioElement agregace = new LanmevioElement(skupina(koren("<r><k><n>A</n></k><k><n/><n/></k><k/></r>"), "k"));
    JTable table = tabulka(agregace, 1);
    int pocet = table.getColumnCount();

    dvojklik(tabulka(agregace, 2), 0);
    // The second double click on the same Metadata row must not add a second column.
    dvojklik(tabulka(agregace, 2), 0);

    assertEquals(pocet + 1, table.getColumnCount());
    assertEquals("./n", table.getColumnName(pocet));
    assertEquals("A", bunka(table, 0, pocet).getText());
    // The second k has two n children and shows ...->, the third has none and shows an empty, grey
    // cell.
    assertEquals("...->", bunka(table, 1, pocet).getText());
    assertEquals("", bunka(table, 2, pocet).getText());
    assertEquals(Color.LIGHT_GRAY, bunka(table, 2, pocet).getBackground());

    // Equal child names that are distinct String objects, as in a DOM built in code.
    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    ArrayList<Node> skupina = new ArrayList<Node>();
    for (int i = 0; i < 2; i++) {
      skupina.add(document.createElement("k"));
      skupina.get(i).appendChild(document.createElement(new String("n"))).appendChild(document.createTextNode("B" + i));
    }
    LanmevioElement vytvorena = new LanmevioElement(skupina);
    dvojklik(tabulka(vytvorena, 2), 0);
    // With no attributes or text in the group, the added ./n column is column 1, and row 1 shows
    // the text of the second k's child.
    assertEquals("B1", bunka(tabulka(vytvorena, 1), 1, 1).getText());
  }

  @Test
  public void headerClickSortsAndDoubleClickOpensClickedRow() throws Exception {
    LanmevioDiagramPane diagramPane = diagram("<r><b>1</b><a>2</a><c>3</c></r>", false);
    JTable subelementy = tabulka(panel(diagramPane, 0), 2);

    // A header click at x 10 hits column 0 and sorts ascending: a, b, c.
    mys(subelementy.getTableHeader(), MouseEvent.MOUSE_CLICKED, 10, 5, 1);
    assertEquals("a", bunka(subelementy, 0, 0).getText());
    assertEquals("b", bunka(subelementy, 1, 0).getText());

    dvojklik(subelementy, 0);
    // View row 0 is a, not the model's first row b, so opening goes through the sorter's row
    // conversion.
    assertEquals("a", nazev(panel(diagramPane, 1)).getText());

    mys(subelementy.getTableHeader(), MouseEvent.MOUSE_CLICKED, 10, 5, 1);
    // A second click on the same header reverses the order, putting c first.
    assertEquals("c", bunka(subelementy, 0, 0).getText());

    // The Hodnota column sorts by the text it shows.
    mys(subelementy.getTableHeader(), MouseEvent.MOUSE_CLICKED, subelementy.getColumnModel().getColumn(0).getWidth() + 10, 5, 1);
    // Column 1 shows 1, 2 and 3 for b, a and c, so b sorts first.
    assertEquals("b", bunka(subelementy, 0, 0).getText());
  }

  @Test
  public void subelementDoubleClickOpensAggregateBesideSourceWithConnector() throws Exception {
    LanmevioDiagramPane diagramPane = diagram("<r><k/><k/><k/><x/></r>", false);
    LanmevioElement zdroj = panel(diagramPane, 0);

    dvojklik(tabulka(zdroj, 2), 0);

    LanmevioElement agregace = panel(diagramPane, 1);
    // The three k rows open as one aggregate frame at the source frame's height.
    assertEquals("k (3)", nazev(agregace).getText());
    assertEquals(zdroj.getY(), agregace.getY());
    // Midpoint of the gap between the frames, 20 pixels right of the source with the 40 pixel
    // spacing; no frame covers it.
    int mezi = (zdroj.getX() + zdroj.getWidth() + agregace.getX()) / 2;
    assertTrue(mezi > zdroj.getX() + zdroj.getWidth());

    // The connector crosses the gap between the two frames.
    BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
    diagramPane.paint(image.getGraphics());
    boolean cara = false;
    // Any black pixel in that column of the image shows that the centre-to-centre line reaches the
    // gap.
    for (int y = 0; y < 600; y++) cara |= image.getRGB(mezi, y) == Color.BLACK.getRGB();
    assertTrue(cara);
  }

  @Test
  public void aggregateDoubleClickOpensThatElement() throws Exception {
    LanmevioDiagramPane diagramPane = diagram("<r><k id=\"1\"/><k id=\"2\"/></r>", false);
    dvojklik(tabulka(panel(diagramPane, 0), 2), 0);

    // The user has dragged the #Jméno column away from the first place.
    tabulka(panel(diagramPane, 1), 1).moveColumn(0, 1);
    // After the move, view column 0 holds another column, yet the double click on row 1 must still
    // open the second k.
    dvojklik(tabulka(panel(diagramPane, 1), 1), 1);

    LanmevioElement element = panel(diagramPane, 2);
    assertEquals("k", nazev(element).getText());
    // The opened frame's attribute table has id in row 0, so column 1 holds its value 2.
    assertEquals("2", tabulka(element, 1).getValueAt(0, 1));
  }

  @Test
  public void secondFrameFromSameSourceGoesBelowTheFirst() throws Exception {
    LanmevioDiagramPane diagramPane = diagram("<r><a/><b/></r>", false);
    JTable subelementy = tabulka(panel(diagramPane, 0), 2);

    dvojklik(subelementy, 0);
    dvojklik(subelementy, 1);

    // Both frames are first placed right of the root at its height; the second overlaps the first,
    // so the placement loop pushes it below the first frame's bottom plus the spacing.
    assertTrue(panel(diagramPane, 2).getY() > panel(diagramPane, 1).getY() + panel(diagramPane, 1).getHeight());
  }

  @Test
  public void dragMovesFrameByMouseDistanceButNotPastEdge() throws Exception {
    LanmevioElement element = panel(diagram("<r/>", true), 0);

    tahnout(element, 200, 100);
    // The root frame starts at 0,0, so a drag of 200,100 leaves it exactly at 200,100.
    assertEquals(new Rectangle(200, 100, element.getWidth(), element.getHeight()), element.getBounds());

    // Moving by -500 would put x at -300; the frame stops at the left edge with y unchanged.
    tahnout(element, -500, 0);
    assertEquals(0, element.getX());
    assertEquals(100, element.getY());
  }

  @Test
  public void popupShowsOnlyNameThenAll() throws Exception {
    LanmevioElement element = panel(diagram("<r a=\"1\"><b/></r>", true), 0);
    Rectangle plna = element.getBounds();
    Component[] polozky = nazev(element).getComponentPopupMenu().getComponents();

    ((JMenuItem) polozky[1]).doClick();
    // Popup item 1 shrinks the frame to a 23 pixel height and keeps its position and width.
    assertEquals(new Rectangle(plna.x, plna.y, plna.width, 23), element.getBounds());

    ((JMenuItem) polozky[0]).doClick();
    // Popup item 0 restores the full bounds.
    assertEquals(plna, element.getBounds());
  }

  @Test
  public void selectedFrameLabelIsInverted() throws Exception {
    LanmevioDiagramPane diagramPane = diagram("<r><a/></r>", true);
    dvojklik(tabulka(panel(diagramPane, 0), 2), 0);
    JLabel prvni = nazev(panel(diagramPane, 0));
    JLabel druhy = nazev(panel(diagramPane, 1));

    panel(diagramPane, 0).setSelected(true);
    // The selected frame's label is inverted to white on black.
    assertEquals(Color.WHITE, prvni.getForeground());
    assertEquals(Color.BLACK, prvni.getBackground());

    panel(diagramPane, 1).setSelected(true);
    // Selecting the second frame returns the first label to its dark blue foreground.
    assertEquals(TMAVE_MODRA, prvni.getForeground());
    assertEquals(Color.WHITE, druhy.getForeground());
  }
}
