package gl.panel;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import org.apache.log4j.Logger;

/**
 * <p>Description: ComboTextCellEditor serves as a table cell editor; based on the given hashmap
 * it is decided which cell should be in direct text or combo mode
 * </p>
 */

class ComboTextCellEditor extends AbstractCellEditor implements TableCellEditor
{

    private final static Logger _log = Logger.getLogger(ComboTextCellEditor.class.getName());

    private Component myComponent;
    private int rowIndex;
    private int colIndex;

    // default value but it must set from caller
    public HashMap comboUsedAtRowCol = new HashMap();

    public ComboTextCellEditor()
    {
    }

    /**
     * set hash map containing which cell which combo or text box are inuse
     * 
     * @param map
     *            HashMap
     */
    public void setComboUsedAtRowColMap(HashMap map)
    {
        // Held by reference, so later changes to the caller's map change which cells open a combo.
        this.comboUsedAtRowCol = map;
    }

    /**
     * is this row and colums considered as combo ?
     * 
     * @param row
     *            int row index of cell in table . 0 is the 1st row
     * @param col
     *            int column idex of cell in jtable 0 is the 1st column
     * @return boolean
     */
    private boolean isComboUsed(int row, int col)
    {
        _log.debug("comboUsed?: row=" + row + "; col=" + col);
        boolean combo = false;

        // A null map makes every cell a text field.
        if (comboUsedAtRowCol == null)
        {
            return combo;
        }

        // The key must be exactly row + "|" + col, e.g. "3|1". Its value must be a String[].
        if (comboUsedAtRowCol.containsKey(row + "|" + col))
        {
            combo = true;
            System.out.println("comboUsed yes: row=" + row + "; col=" + col);
        }
        else
            System.out.println("comboUsed NO: row=" + row + "; col=" + col);

        return combo;
    }

    /**
     * get value of an editor, whether it is a textbox or a combo
     * 
     * @return Object to be set to table cell
     */
    public Object getCellEditorValue()
    {
        _log.debug("getCellEditorValue: rowIndex" + rowIndex + "  colIndex=" + colIndex);

        // Call only after getTableCellEditorComponent, which sets myComponent for the cell being
        // edited.
        if (myComponent instanceof JTextField)
            return ((JTextField) myComponent).getText();
        else
            return ((JComboBox) myComponent).getSelectedItem();

    }

    /**
     * when table cell editing occures , this method is called to provide a component of either text mode or combobox mode
     * 
     * @param table
     *            JTable
     * @param value
     *            Object
     * @param isSelected
     *            boolean
     * @param row
     *            int
     * @param column
     *            int
     * @return Component
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        _log.debug("getTableCellEditorComponent row" + row + "  column=" + column);

        if (isComboUsed(row, column))
        {
            // A new component is built per edit, so nothing carries over between cells. If the
            // cell's value is not among the choices, the non-editable combo keeps its first item
            // selected, and committing stores that item.
            myComponent = new JComboBox();
            String[] values = (String[]) comboUsedAtRowCol.get(row + "|" + column);
            for (int i = 0; i < values.length; i++)
                ((JComboBox) myComponent).addItem(values[i]);

            // set value for this combo in set to last selected one
            ((JComboBox) myComponent).setSelectedItem(table.getModel().getValueAt(row, column));

        }
        else
        {
            // The cell value is cast to String, and a null value gives an empty field.
            myComponent = new JTextField();
            ((JTextField) myComponent).setText((String) table.getModel().getValueAt(row, column));
            ((JTextField) myComponent).setEnabled(true);
        }

        return myComponent;
    }
}
