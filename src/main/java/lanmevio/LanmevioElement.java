/*
 * Shows part of an XML DOM tree as a draggable internal frame of read-only tables, with a bold
 * label in place of the title bar. With one node (TYP_ELEMENT), the node's child elements are
 * grouped by name into a subelement table, and its attributes and text children are listed in a
 * second table. With several nodes (TYP_AGREGACNI), each node becomes a row whose columns are the
 * union of the names of its first text child and its attributes, and a metadata table lists the
 * distinct child element names. Each constructor runs initFields and then jbInit, which fills the
 * models, wires the listeners and adds the components in a fixed order. Double-clicks open new
 * frames on the LanmevioDiagramPane or add "./name" columns, and the label's popup menu switches
 * between full and title-only size.
 */
package lanmevio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.basic.BasicInternalFrameUI;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Keeps a table model, sorter, table and scroll pane for each of four views, but only the two
 * views that match typ are filled and added to the content pane.
 */
public class LanmevioElement extends JInternalFrame {
  /**
   * The single-node and list constructors set this to the frame itself; the constructor that takes
   * an explicit typ leaves it null.
   */
  private LanmevioElement lanmevioElement;

  /**
   * Frame kinds chosen by the constructors. jbInit handles only TYP_ELEMENT and TYP_AGREGACNI, so
   * any other typ, TYP_NULL included, builds just the label and its popup menu.
   */
  public static final int TYP_NULL = 0;
  public static final int TYP_ELEMENT = 1;
  public static final int TYP_AGREGACNI = 2;
  // Typ zobrazeni
  public static final int SHOW_ALL = 0;
  /**
   * Used by setShowSize, which treats any value other than these two as SHOW_ALL.
   */
  public static final int SHOW_MINIMAL = 1;
  
  /**
   * The renderers compare column names to these constants with ==, so a column matches by String
   * reference, not by equal text.
   */
  private static final String HODNOTA = "Hodnota";
  private static final String JMENO_SUBELEMENTU = "Subelement";
  private static final String JMENO_ATRIBUTU = "Atribut";
  private static final String JMENO_ELEMENTU = "#Jméno";
  private static final String METADATA = "Metadata";
  /**
   * Shown in a value cell that holds several nodes, or one node whose first child is not text.
   */
  private static final String ROZKLIKNI = "...->";

  // If the mouse button is pressed (in a mouse press event) x and y hold the mouse position.
  // Then, during a mouse drag event, the internal frame can be moved accordingly.
  private int x, y, showType, typ;
  /**
   * Index 0 is also rootNode and gives the frame its title, and a size above 1 adds a count to the
   * title.
   */
  public ArrayList<Node> rootNodeList;
  private JLabel labelName;
  // Content
  private Node rootNode;
  /**
   * A cursor shared by the sibling walks in jbInit, so each walk resets it to a first child before
   * starting.
   */
  private Node currentNode;
  private DefaultTableModel dataElementTableModel;
  private TableSorter dataElementTableSorter;
  private JTable dataElementTable;
  private JScrollPane dataElementTableScrollPane;
  /**
   * Runs parallel to dataElementStringList: entry i lists the child elements named
   * dataElementStringList.get(i), and each entry becomes one table row in order of first
   * appearance.
   */
  protected ArrayList<List> dataElementListNodeList;
  protected ArrayList<String> dataElementStringList;
  private DefaultTableModel atributyElementTableModel;
  private TableSorter atributyElementTableSorter;
  private JTable atributyElementTable;
  private JScrollPane atributyElementTableScrollPane;
  private DefaultTableModel agregacniDataElementTableModel;
  private TableSorter agregacniDataElementTableSorter;
  private JTable agregacniDataElementTable;
  private JScrollPane agregacniDataElementTableScrollPane;
  private DefaultTableModel metaDataTableModel;
  private TableSorter metaDataTableSorter;
  private JTable metaDataTable;
  private JScrollPane metaDataTableScrollPane;
  // Nabídka
  private JPopupMenu labelNamePopupMenu;

  private JMenuItem jMenuItemZobrazitMinimalne;
  private JMenuItem jMenuItemZobrazitVse;
  private BoxLayout boxLayout;
 

  /**
   * Creates every component fresh and must run first in each constructor, because jbInit and all
   * the listeners use these fields. Each table shows its model through a TableSorter, and every
   * model returns false from isCellEditable, so no cell can be edited.
   */
  private void initFields() {    
    showType = SHOW_ALL;
    typ = TYP_ELEMENT;

    rootNodeList = new ArrayList<Node>();

    labelName = new JLabel();

    rootNode = null;
    currentNode = null;

    dataElementTableModel = new DefaultTableModel() {
      @Override
      public boolean isCellEditable(int rowIndex, int mColIndex) {
        return false;
      }
    };
    dataElementTableSorter = new TableSorter(dataElementTableModel);
    dataElementTable = new JTable(dataElementTableSorter);
    dataElementTableScrollPane = new JScrollPane(dataElementTable);
    
    dataElementListNodeList = new ArrayList<List>();
    dataElementStringList = new ArrayList<String>();
  	
    atributyElementTableModel = new DefaultTableModel() {
      @Override
      public boolean isCellEditable(int rowIndex, int mColIndex) {
        return false;
      }
    };
    atributyElementTableSorter = new TableSorter(atributyElementTableModel);
    atributyElementTable = new JTable(atributyElementTableSorter);
    atributyElementTableScrollPane = new JScrollPane(atributyElementTable);

    agregacniDataElementTableModel = new DefaultTableModel() {
      @Override
      public boolean isCellEditable(int rowIndex, int mColIndex) {
        return false;
      }
    };
    agregacniDataElementTableSorter = new TableSorter(agregacniDataElementTableModel);
    agregacniDataElementTable = new JTable(agregacniDataElementTableSorter);
    agregacniDataElementTableScrollPane = new JScrollPane(agregacniDataElementTable);

    metaDataTableModel = new DefaultTableModel() {
      @Override
      public boolean isCellEditable(int rowIndex, int mColIndex) {
        return false;
      }
    };
    metaDataTableSorter = new TableSorter(metaDataTableModel);
    metaDataTable = new JTable(metaDataTableSorter);
    metaDataTableScrollPane = new JScrollPane(metaDataTable);
    // Nabídka
    labelNamePopupMenu = new JPopupMenu();

    jMenuItemZobrazitMinimalne = new JMenuItem();
    jMenuItemZobrazitVse = new JMenuItem();

    // A vertical BoxLayout on the content pane stacks components top to bottom in the order they
    // are added, which is why jbInit adds the label before the tables.
    boxLayout = new BoxLayout(getContentPane(), BoxLayout.Y_AXIS);
  }

  /**
   * A single node always gives a TYP_ELEMENT frame.
   */
  public LanmevioElement(Node node) {
    initFields();

    typ = TYP_ELEMENT;

    rootNode = node;
    // The list also gets the node, because jbInit reads the title from rootNodeList.get(0).
    rootNodeList.add(node);

    lanmevioElement = this;

    if (rootNodeList != null) {
      try {
        jbInit();
      }
      catch(Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * An empty list fails at get(0) with IndexOutOfBoundsException before anything is built. A list
   * of three nodes gives TYP_AGREGACNI, and a list of one gives TYP_ELEMENT.
   */
  public LanmevioElement(ArrayList<Node> nodeList) {
    initFields();

    rootNode = nodeList.get(0);

    // The caller's list object itself is kept, so later changes the caller makes to it show up in
    // rootNodeList.
    rootNodeList = nodeList;
    lanmevioElement = this;

    if (nodeList.size()>1)
      typ = TYP_AGREGACNI;
    else
      typ = TYP_ELEMENT;
    
    if (rootNodeList != null) {
      try {
        jbInit();
      }
      catch(Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * The given typ is stored without checking; a value other than the two handled kinds leaves both
   * views empty.
   */
  public LanmevioElement(ArrayList<Node> nodeList, int typ) {
    initFields();

    rootNode = nodeList.get(0);
    rootNodeList = nodeList;

    this.typ = typ;
    
    if (rootNodeList != null) {
      try {
        jbInit();
      }
      catch(Exception e) {
        e.printStackTrace();
      }
     }
  }

  /* Inicializování komponent */
  private void jbInit() throws Exception {	  
    // Shrinking the north pane to 0x0 hides the standard title bar, so labelName serves as the
    // visible header and the drag handle.
    if(getUI() instanceof BasicInternalFrameUI) ((BasicInternalFrameUI)getUI()).getNorthPane().setPreferredSize(new Dimension(0,0));
    
    // Inicializování prvků Panelu 
    setOpaque(false);
    setSelected(true);
    setResizable(true);
    setToolTipText(null);
    setFocusable(false);
    setFocusCycleRoot(false);
    getContentPane().setLayout(boxLayout);
    setRequestFocusEnabled(false);
    setVerifyInputWhenFocusTarget(false);
    setVisible(true);
    setClosable(false);
    // A starting size and position at the desktop's origin, kept until setShowSize packs the frame
    // or the user drags it.
    setBounds(new Rectangle(0,0,100,100));
    this.addInternalFrameListener(new InternalFrameAdapter() {
      public void internalFrameActivated(InternalFrameEvent e) {
        this_internalFrameActivated(e);
      }
      public void internalFrameDeactivated(InternalFrameEvent e) {
        this_internalFrameDeactivated(e);
      }
    });
    // Nastavení vzhledu komponent        
    switch (typ) {
      // Typ POLOŽKY ==================================================================================
      case (TYP_ELEMENT): {
        /*
         * Subelementy
         */
        dataElementTableModel.addColumn(JMENO_SUBELEMENTU);
        dataElementTableModel.addColumn(HODNOTA);
        
        // Only ELEMENT_NODE children are grouped here; text, comment and other child nodes are
        // skipped.
        currentNode = rootNode.getFirstChild();
       
        while (currentNode!=null) {
        	if (currentNode.getNodeType()==Node.ELEMENT_NODE) {
        		// A linear search of the group names. For example, children a, b, a give the
        		// groups [a, a] and [b], with the names ["a", "b"].
        		int index = dataElementStringList.indexOf(currentNode.getNodeName());
        	
            if (index>=0) 
            	dataElementListNodeList.get(index).add(currentNode);
            else {
              ArrayList<Node> nodeList = new ArrayList<Node>();
              nodeList.add(currentNode);
              dataElementListNodeList.add(nodeList);
              dataElementStringList.add(currentNode.getNodeName());
            }
        	}

          currentNode = currentNode.getNextSibling();          	
        }
        
        for (List list : dataElementListNodeList) {
          // Both columns hold the same List, and the renderer chooses what to show from the column
          // name.
          Object[] row = {list, list};
          dataElementTableModel.addRow(row);
        }
      
        // The custom renderer and the sorting header are set only when rows exist; with no rows
        // the header is removed.
        if (dataElementTable.getRowCount()>0) {
      	  dataElementTable.setDefaultRenderer(Object.class, new LanmevioDataElementTableCellRenderer());
        	
          dataElementTableSorter.setTableHeader(dataElementTable.getTableHeader());
        }
        else dataElementTable.setTableHeader(null);	

        /*
         * Atributy
         */
        atributyElementTableModel.addColumn(JMENO_ATRIBUTU);
        atributyElementTableModel.addColumn(HODNOTA);

        // Attribute rows come first, in NamedNodeMap order, followed by one row for each direct
        // text child. A text child is shown under its DOM node name, #text, with its value.
        if (rootNode!=null) {
      	  if (rootNode.hasAttributes()) {      	  
  		      NamedNodeMap namedNodeMap = rootNode.getAttributes();
  
  		      for (int i=0; i<namedNodeMap.getLength(); i++) {
  		        Object[] row = {namedNodeMap.item(i).getNodeName(), namedNodeMap.item(i).getNodeValue()};
  		        atributyElementTableModel.addRow(row);
  		      }
      	  }
        
        
          currentNode = rootNode.getFirstChild();
            
          while (currentNode!=null) {
        	  // Whitespace between elements is also made of text nodes, so an indented document
        	  // can give blank #text rows here.
        	  if (currentNode.getNodeType()==Node.TEXT_NODE) {
        		  Object[] row = {currentNode.getNodeName(), currentNode.getNodeValue()};
        		  atributyElementTableModel.addRow(row);
        	  }

        	  currentNode = currentNode.getNextSibling();          	
          }
        }
        
        if (atributyElementTableModel.getRowCount()>0) {
          atributyElementTable.setTableHeader(atributyElementTable.getTableHeader());
        }
        else atributyElementTable.setTableHeader(null);
        
        break;
      }    
    // Typ POLOŽKY ODKAZŮ ==================================================================================
      case (TYP_AGREGACNI): {
    	/*
    	 * Subelementy
    	 */
        agregacniDataElementTableModel.addColumn(JMENO_ELEMENTU);

        // The first pass builds the columns as a union, in the order names are first seen. Only
        // the first child is checked for text. For example, <p id="1">x</p> and <p id="2"
        // lang="cs"/> give the columns #Jméno, #text, id, lang.
        for (Node node : rootNodeList) {
        	if (node.getFirstChild()!=null) {
        	  if (node.getFirstChild().getNodeType()==Node.TEXT_NODE && agregacniDataElementTableModel.findColumn(node.getFirstChild().getNodeName())<0)
                agregacniDataElementTableModel.addColumn(node.getFirstChild().getNodeName());
        	}
        	
        	if (node.hasAttributes()) {
        	  NamedNodeMap nodeMapAtributy = node.getAttributes();
      	    int pocet = nodeMapAtributy.getLength();
        	  
        	  for (int i=0; i<pocet; i++)
        		  if (agregacniDataElementTableModel.findColumn(nodeMapAtributy.item(i).getNodeName())<0)
            	  agregacniDataElementTableModel.addColumn(nodeMapAtributy.item(i).getNodeName());
        	}
        }
        
        for (Node node : rootNodeList) {
        	// Each row is sized to all the columns; cells a node has no value for stay null and
        	// are drawn blank on gray.
        	Object[] row = new Object[agregacniDataElementTableModel.getColumnCount()];
        	
        	row[agregacniDataElementTableModel.findColumn(JMENO_ELEMENTU)] = node;
        
        	if (node.getFirstChild()!=null) {         	
        	  if (node.getFirstChild().getNodeType()==Node.TEXT_NODE && agregacniDataElementTableModel.findColumn(node.getFirstChild().getNodeName())>=0)
                row[agregacniDataElementTableModel.findColumn(node.getFirstChild().getNodeName())] = node.getFirstChild();        		  
          }
        	
          if (node.hasAttributes()) {
        	  NamedNodeMap nodeMapAtributy = node.getAttributes();
        	  int pocet = nodeMapAtributy.getLength();
        	  
        	  for (int i=0; i<pocet; i++) {
            	// findColumn finds every attribute name here, because the first pass added a
            	// column for each one from these same nodes.
            	row[agregacniDataElementTableModel.findColumn(nodeMapAtributy.item(i).getNodeName())] = nodeMapAtributy.item(i);
        	  }
          }

          // Rows hold DOM Node and Attr objects, not strings;
          // LanmevioAgregacniDataElementTableCellRenderer turns them into text.
          agregacniDataElementTableModel.addRow(row);
        } 
        
        if (agregacniDataElementTable.getRowCount()>0) {
          agregacniDataElementTable.setDefaultRenderer(Object.class, new LanmevioAgregacniDataElementTableCellRenderer());
          agregacniDataElementTableSorter.setTableHeader(agregacniDataElementTable.getTableHeader());
        }
      	else agregacniDataElementTable.setTableHeader(null);	

      	/*
      	 * MetaData
      	 */
        metaDataTableModel.addColumn(METADATA);
        // Collects the distinct names of child elements across all the nodes, in first-appearance
        // order, with one metadata row for each name.
        ArrayList<String> nameNodeList = new ArrayList<String>();
        
        for (Node node : rootNodeList) {
          // Reassigning the loop variable only moves a local cursor; the list is not changed.
          node = node.getFirstChild();
        
          while (node!=null) {
          	if (node.getNodeType()==Node.ELEMENT_NODE) {
          		int index = nameNodeList.indexOf(node.getNodeName());

          	  if (index<0) {
                nameNodeList.add(node.getNodeName());
            
                Object[] row = {node.getNodeName()};
                metaDataTableModel.addRow(row);
          	  }
          	}

            node = node.getNextSibling();          	
          }
        }
        
        // The sorting header is attached only when there is at least one name.
        if (metaDataTable.getRowCount()>0)
          metaDataTableSorter.setTableHeader(metaDataTable.getTableHeader());                        
        break;
      }    
    }     
    
    // Nastavení záhlaví panelu dle názvu elementu
    if (rootNodeList.size()>1)
      labelName.setText(rootNodeList.get(0).getNodeName() + " (" + rootNodeList.size() + ")");
    else 
      labelName.setText(rootNodeList.get(0).getNodeName());
    labelName.setHorizontalAlignment(SwingConstants.CENTER);
    labelName.setFont(new Font("Dialog", Font.BOLD, 12));
    labelName.setForeground(new Color(0, 0, 132));
    labelName.setComponentPopupMenu(labelNamePopupMenu);
    labelName.setAlignmentX(Component.CENTER_ALIGNMENT);
    // The label's height is fixed at 23 pixels while its width can stretch; setShowSize's minimal
    // mode collapses the frame to this minimum height.
    labelName.setMaximumSize(new Dimension(Short.MAX_VALUE, 23));
    labelName.setMinimumSize(new Dimension(100, 23));
    labelName.setPreferredSize(new Dimension(150, 23));
    labelName.setHorizontalTextPosition(SwingConstants.CENTER);
    labelName.setOpaque(true);
    
    // Listenery pro posouvání panelu na ploše
    labelName.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e) {
        labelName_mouseDragged(e);
      }
    });
    
    labelName.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        labelName_mousePressed(e);
      }
      public void mouseReleased(MouseEvent e) {
        labelName_mouseReleased(e);
      }
    });  
    
    getContentPane().add(labelName);
   
    // Listenery pro tabulku 
    dataElementTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
      	dataElementTable_mouseClicked(e);
      }
    });
    
    agregacniDataElementTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
      	agregacniDataElementTable_mouseClicked(e);
      }
    });

    metaDataTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
      	metaDataTable_mouseClicked(e);
      }
    });
    
    // Přidání komponent k panelu (je důležité zachovat tuto sekvenci přidávání komponent)
    switch (typ) {
      case (TYP_ELEMENT): {
        // The viewport height is row height times row count, so every row shows with no spare
        // space. For example, 4 rows of 16 pixels give 64, and an empty table gets height 0.
        atributyElementTable.setPreferredScrollableViewportSize(new Dimension(150, atributyElementTable.getRowHeight()*atributyElementTable.getRowCount()));
        dataElementTable.setPreferredScrollableViewportSize(new Dimension(dataElementTable.getWidth(), dataElementTable.getRowHeight()*dataElementTable.getRowCount()));
        
        getContentPane().add(atributyElementTableScrollPane, null);
        getContentPane().add(dataElementTableScrollPane, null);

        break;
      }  
      case (TYP_AGREGACNI): {      	
        agregacniDataElementTable.setPreferredScrollableViewportSize(new Dimension(150, agregacniDataElementTable.getRowHeight()*agregacniDataElementTable.getRowCount()));
        metaDataTable.setPreferredScrollableViewportSize(new Dimension(150, metaDataTable.getRowHeight()*metaDataTable.getRowCount()));
    	
        getContentPane().add(agregacniDataElementTableScrollPane, null);
        getContentPane().add(metaDataTableScrollPane, null);
    	
        break;
      }
    }
    
    // Pop-up menu - nastavení vlastností
    labelNamePopupMenu.add(jMenuItemZobrazitVse);
    labelNamePopupMenu.add(jMenuItemZobrazitMinimalne);
    
    jMenuItemZobrazitMinimalne.setText("Zobrazit pouze název");
    jMenuItemZobrazitMinimalne.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItemZobrazitMinimalne_actionPerformed(e);
      }
    });
    jMenuItemZobrazitVse.setText("Zobrazit vše");
    jMenuItemZobrazitVse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItemZobrazitVse_actionPerformed(e);
      }
    });
  } // Konec metody - private void jbInit() throws Exception
  
  // Metody pro posouvání věcí v panelu
  private void labelName_mouseDragged(MouseEvent e) {
    // The new origin is the offset stored on press plus the pointer position in label coordinates,
    // clamped at 0 so the frame cannot pass the desktop's left or top edge. For example, x = -20
    // and e.getX() = 5 give -15, which is clamped to 0.
    getDesktopPane().getDesktopManager().dragFrame(this, x + e.getX() > 0? x + e.getX() : 0, y + e.getY() > 0? y + e.getY() : 0);
  }

  private void labelName_mousePressed(MouseEvent e) {
    // beginDraggingFrame must come before any dragFrame call, and endDraggingFrame on release
    // closes the sequence.
    getDesktopPane().getDesktopManager().beginDraggingFrame(this);
    // Update the mouse position.
    x = getX() - e.getX();
    y = getY() - e.getY();
  }

  private void labelName_mouseReleased(MouseEvent e) {
    getDesktopPane().getDesktopManager().endDraggingFrame(this);
  }  
  
  /*
	 * Celkové zobrazení
	 */
  private void setShowSize(int type) {
  	switch (type) {
  		case SHOW_ALL:
  	  	showType = SHOW_ALL; 
  	  	break;
  	  case (SHOW_MINIMAL):
  	  	showType = SHOW_MINIMAL;
  	  	break;
  	  default:
  	  	showType = SHOW_ALL;
  	}
  
  	switch (showType) {
  		case (SHOW_ALL):
  			pack();  			
        break;
      case (SHOW_MINIMAL):
        setSize(new Dimension(getWidth(), (int) labelName.getMinimumSize().getHeight())); 
        break;
  	} 

  	// This static call follows every size change, whichever mode was chosen.
  	LanmevioDiagramPane.nastavPrechody();
  }

  /*
   * Popup menu & jejich event
   */
  private void jMenuItemZobrazitVse_actionPerformed(ActionEvent e) {
    setShowSize(SHOW_ALL);
  }
  
  private void jMenuItemZobrazitMinimalne_actionPerformed(ActionEvent e) {
    setShowSize(SHOW_MINIMAL);
  }  
  
  /*
   * Metody pro tabulkové eventy
   */
  private void dataElementTable_mouseClicked(MouseEvent e) {
    // Only a double-click acts; a single click just selects a cell.
    if (e.getClickCount()==2) {
      LanmevioDiagramPane desktopPane = (LanmevioDiagramPane) getDesktopPane();
      // The value is the child list from either column. The new frame becomes an aggregate when it
      // holds more than one node. The desktop pane must be an LanmevioDiagramPane.
      desktopPane.pridatLanmevioElement(new LanmevioElement((ArrayList) dataElementTable.getValueAt(dataElementTable.getSelectedRow(), dataElementTable.getSelectedColumn())), this);
    }    	
  }

  private void agregacniDataElementTable_mouseClicked(MouseEvent e) {
  	if (e.getClickCount()==2) {
  		LanmevioDiagramPane desktopPane = (LanmevioDiagramPane) getDesktopPane();
  	  // The model index of the element column is turned into a view index, so the lookup still
  	  // finds the Node after the user reorders columns. The cast to Node picks the single-node
  	  // constructor, so the new frame is TYP_ELEMENT.
  	  desktopPane.pridatLanmevioElement(new LanmevioElement((Node) agregacniDataElementTable.getValueAt(agregacniDataElementTable.getSelectedRow(), agregacniDataElementTable.convertColumnIndexToView(agregacniDataElementTableModel.findColumn(JMENO_ELEMENTU)))), this);
   	}
  }

  private void metaDataTable_mouseClicked(MouseEvent e) {
    if (e.getClickCount()==2) {
      // The findColumn guard adds the "./name" column only once, so double-clicking the same name
      // again does nothing.
      if (agregacniDataElementTableModel.findColumn("./"+metaDataTable.getValueAt(metaDataTable.getSelectedRow(), 0))<0) {
        agregacniDataElementTableModel.addColumn("./"+metaDataTable.getValueAt(metaDataTable.getSelectedRow(), 0));
      
        for (int i=0; i<agregacniDataElementTable.getRowCount(); i++) {
          Node currentNodeUzel = (Node) agregacniDataElementTableModel.getValueAt(i, agregacniDataElementTableModel.findColumn(JMENO_ELEMENTU));
          // Each cell of the new column gets a list of the row node's direct children with the
          // chosen name, possibly empty. For example, a node with two <author> children gets a
          // list of 2, which is drawn as "...->", and an empty list is drawn blank on gray.
          ArrayList<Node> arrayNodeList = new ArrayList<Node>();
          currentNodeUzel = currentNodeUzel.getFirstChild();
        
          while (currentNodeUzel!=null) {
            if (currentNodeUzel.getNodeName().equals(metaDataTable.getValueAt(metaDataTable.getSelectedRow(), 0)))
              arrayNodeList.add(currentNodeUzel);
               
            currentNodeUzel = currentNodeUzel.getNextSibling();          	
          }
        
          // addColumn leaves the new cells null, and this call fills them in the model, row by
          // row.
          agregacniDataElementTableModel.setValueAt(arrayNodeList, i, agregacniDataElementTableModel.findColumn("./"+metaDataTable.getValueAt(metaDataTable.getSelectedRow(), 0)));
        }
      }
    }
  }
  
  /*
   * Metody pro eventy záhlaví
   */
  private void this_internalFrameActivated(InternalFrameEvent e) {
    // Inverted colors mark the active frame; deactivation restores the frame background and the
    // starting dark blue text.
    labelName.setBackground(Color.BLACK);
    labelName.setForeground(Color.WHITE);
  }

  private void this_internalFrameDeactivated(InternalFrameEvent e) {
    labelName.setBackground(this.getBackground());
    labelName.setForeground(new Color(0, 0, 132));
  }

  /*
   * Vlastní zvýrazňování buněk tabulky
   */
  public class LanmevioDataElementTableCellRenderer extends JLabel implements TableCellRenderer {
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column) {
      ArrayList<Node> dataElementNodeList = (ArrayList<Node>) value;

      this.setOpaque(true);

      if (isSelected) {
      	this.setBackground(table.getSelectionBackground());
      	this.setForeground(Color.WHITE);
      }
      else {     
      	this.setBackground(Color.WHITE);
      	this.setForeground(Color.BLACK);
      }
      
      if (table.getColumnName(column)==JMENO_SUBELEMENTU) {
      	this.setText(dataElementNodeList.get(0).getNodeName());
      	this.setHorizontalAlignment(SwingConstants.LEFT);
      }
      else if (table.getColumnName(column)==HODNOTA) {
      	this.setHorizontalAlignment(SwingConstants.RIGHT);
      	
      	// Ve sloupci Hodnota se zobrazuje text i název uzlu pro potomka    	
      	if (dataElementNodeList.size()==1) {
        	if (dataElementNodeList.get(0).getFirstChild()!=null) {  		
      	  	if (dataElementNodeList.get(0).getFirstChild().getNodeType()==Node.TEXT_NODE)
  	          this.setText(dataElementNodeList.get(0).getFirstChild().getNodeValue());
  	        else 
    	      	this.setText(ROZKLIKNI);
      	  }
        	else {
        		this.setText("");
        	}
      	}
      	else {
    	    this.setText(ROZKLIKNI);
      	}
      }
      
      return this;
    }
  }
  
  /**
   * Shows the name of the first node in an ArrayList value; any other kind of value fails the
   * cast.
   */
  public class LanmevioElementTableCellRenderer extends JLabel implements TableCellRenderer {
    public Component getTableCellRendererComponent(JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int rowIndex, int vColIndex) {
      ArrayList<Node> elementNodeList = (ArrayList<Node>) value;

      this.setOpaque(true);

      if (isSelected) {
      	this.setBackground(table.getSelectionBackground());
      	this.setForeground(Color.WHITE);
      }
      else {     
      	this.setBackground(Color.WHITE);
      	this.setForeground(Color.BLACK);
      }
      
      this.setText(elementNodeList.get(0).getNodeName()); 
    
      return this;
    }
  }
  
  /**
   * Row 0 is drawn bold, red on gray, even when selected. For any other row the later
   * setBackground replaces the selection background, so a selected row shows only as red text. A
   * null value shows empty text.
   */
  public class LanmevioValueTableCellRenderer extends JLabel implements TableCellRenderer {
    public Component getTableCellRendererComponent(JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int rowIndex, int vColIndex) {

      this.setOpaque(true);

      if (isSelected) {
      	this.setBackground(table.getSelectionBackground());
      	this.setForeground(Color.RED);
      }
      else {     
      	this.setBackground(table.getBackground());
      	this.setForeground(table.getForeground());
      }
      
      if (rowIndex==0) {
        this.setFont(new Font("Dialog", Font.BOLD, 12));
      	this.setBackground(Color.GRAY);
      	this.setForeground(Color.RED);
      }
      else {
        this.setFont(table.getFont());
        this.setBackground(table.getBackground());
      }
      
      if (value!=null)
        this.setText(value.toString());
      else
    	  this.setText("");
    
      return this;
    }
  }

  /**
   * A cell may hold a Node (the element, its first text child or an Attr), an ArrayList from a
   * "./name" metadata column, or null, which is drawn blank on gray. In the #Jméno column the
   * node's name is shown; in other columns a Node shows its getNodeValue, such as text content or
   * an attribute value.
   */
  public class LanmevioAgregacniDataElementTableCellRenderer extends JLabel implements TableCellRenderer {
    public Component getTableCellRendererComponent(JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row, int column) {

      this.setOpaque(true);

      if (isSelected) {
      	this.setBackground(table.getSelectionBackground());
      	this.setForeground(Color.WHITE);
      }
      else {     
      	this.setBackground(Color.WHITE);
      	this.setForeground(Color.BLACK);
      }
      
      if (value!=null) {
      	ArrayList<Node> nodeList = new ArrayList<Node>();
      	
      	// The class is compared exactly: only a plain ArrayList counts as a list, and any other
      	// value is cast to Node and wrapped in a one-element list.
      	if (value.getClass() == ArrayList.class)
      		nodeList = (ArrayList<Node>) value;
      	else
      		nodeList.add((Node) value);


      	if (table.getColumnName(column)==JMENO_ELEMENTU) {
          this.setText(nodeList.get(0).getNodeName());
        	this.setHorizontalAlignment(SwingConstants.LEFT);
        }
      	else {
      		this.setHorizontalAlignment(SwingConstants.RIGHT);
      		
    		  if (value.getClass() == ArrayList.class) {
        	  // Lists follow the subelement renderer's rules, except that an empty list or a
        	  // single node with no children is also drawn on light gray.
        	  if (nodeList.size()==1) {
          	  if (nodeList.get(0).getFirstChild()!=null) {
          	    if (nodeList.get(0).getFirstChild().getNodeType()==Node.TEXT_NODE)
                  this.setText(nodeList.get(0).getFirstChild().getNodeValue());
                else
                	this.setText(ROZKLIKNI);
          	  }
          	  else {
          		  this.setText("");
          		  this.setBackground(Color.LIGHT_GRAY);
          	  }
        	  }
              else if (nodeList.size()>1) {
            	this.setText(ROZKLIKNI);
        	  }
              else {
          	    this.setText("");
          	    this.setBackground(Color.LIGHT_GRAY);
          	  }
    		  }
    		  else {
    			  this.setText(nodeList.get(0).getNodeValue());
    		  }
        } 
      }
      else {
    	this.setText("");
    	this.setBackground(Color.LIGHT_GRAY);
      }
      
      return this;
    }
  }

}
