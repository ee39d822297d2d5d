/*
 * Shows a print request attribute set as a sorted two-column table in a modeless debug window. The
 * constructor lays out the window and fills it through showAttributes. Callers can call
 * showAttributes again to swap in a new table model for another set. Each model reads its set into
 * an array once and sorts it.
 */
package de.torrino.ac.view.standard.print;

import java.awt.Window;
import java.util.Arrays;
import java.util.Comparator;

import javax.print.attribute.Attribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import unnamed.FitRowTable;

public class PrintAttributesDialog extends JDialog {

  /**
   * Rows are ordered by the attribute's implementation class name, not by its category.
   */
  private static final Comparator<Attribute> attributeOrder = Comparator.
          comparing((Attribute a) -> a.getClass().getCanonicalName());

  private final JTable table = new FitRowTable();

  public PrintAttributesDialog(Window owner, PrintRequestAttributeSet attributes) {

    super(owner, "Print Request Attributes Debug", ModalityType.MODELESS);

    // don't close this
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    this.getContentPane().add(new JScrollPane(table));
    this.setSize(800, 600);
    showAttributes(attributes);
  }

  public void showAttributes(PrintRequestAttributeSet attributes) {
    table.setModel(new AttributeTableModel(attributes));
  }

  private static class AttributeTableModel extends AbstractTableModel {

    private final Attribute[] attributes;

    public AttributeTableModel(PrintRequestAttributeSet attributes) {
      // A null set gives an empty array, so the table shows zero rows instead of failing.
      if (attributes != null) {
        this.attributes = attributes.toArray();
        Arrays.sort(this.attributes, attributeOrder);
      } else {
        this.attributes = new Attribute[0];
      }
    }

    @Override
    public int getRowCount() {
      return attributes.length;
    }

    @Override
    public int getColumnCount() {
      return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      Attribute a = attributes[rowIndex];

      // Any column index other than 0 falls through to the value text.
      return columnIndex == 0 ? a.getCategory().getCanonicalName() : a.toString();
    }

    @Override
    public String getColumnName(int column) {
      return column == 0 ? "Attribute" : "Value";
    }

  }

}
