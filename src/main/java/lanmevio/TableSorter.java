package lanmevio;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

/**
 * Table model showing a wrapped model unchanged and passing on its changes. Once a table header is
 * set, a click on a column header sorts the table's rows by that column, a second click reverses.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
  private TableModel tableModel;

  public TableSorter(TableModel tableModel) {
    this.tableModel = tableModel;
    tableModel.addTableModelListener(this);
  }

  public void setTableHeader(JTableHeader tableHeader) {
    final JTable table = tableHeader.getTable();
    TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(this);
    // Rows are ordered by the text the cells show, as the table's renderer draws it.
    sorter.setStringConverter(new TableStringConverter() {
      public String toString(TableModel model, int row, int column) {
        int sloupec = table.convertColumnIndexToView(column);
        return ((JLabel) table.getCellRenderer(row, sloupec).getTableCellRendererComponent(table, model.getValueAt(row, column), false, false, row, sloupec)).getText();
      }
    });
    // The table converts its view rows to model rows, so getValueAt of a sorted table still reads
    // the row that was clicked.
    table.setRowSorter(sorter);
  }

  public void tableChanged(TableModelEvent e) {
    fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
  }

  public int getRowCount() {
    return tableModel.getRowCount();
  }

  public int getColumnCount() {
    return tableModel.getColumnCount();
  }

  public String getColumnName(int column) {
    return tableModel.getColumnName(column);
  }

  public Object getValueAt(int row, int column) {
    return tableModel.getValueAt(row, column);
  }
}
