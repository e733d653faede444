/*
 * Shows a Properties object as a two-column Name/Value table that the user can edit and confirm,
 * and reports changes to registered listeners as ActionEvents. setProperty builds a MyTableModel
 * of key-sorted rows and puts a ComboTextCellEditor on the Value column, so cells named in the
 * row|col map edit through a combo box and the rest through a text field. When a value cell is
 * committed, the model's setValueAt sends "PROPERTY_CHANGED|key" to this panel's actionPerformed,
 * which passes it to the listener chain. The Ok button first commits any open edit and then sends
 * PROPERTY_OK. setProperty must run before setEditable, setCellComboEditorMap and getProperty,
 * because the model and editor they use do not exist until then.
 */
package gl.panel;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

public class BasePropertyPanel extends JPanel implements ActionListener
{
    /**
     * One logger serves the panel and its inner model; the model's debug lines are written through
     * it as well.
     */
    private final static Logger _log = Logger.getLogger(BasePropertyPanel.class.getName());

    private ComboTextCellEditor cellEditor;
    private MyTableModel tableModel;
    private ActionListener listener;
    private boolean changed = false;

    /**
     * These levels are checked only by MyTableModel.isCellEditable, which decides per column
     * whether a cell accepts edits.
     */
    public final static int NOT_EDITABLE = 0;
    public final static int EDITABLE_FULL = 1;
    public final static int EDITABLE_FIRST_COLUMN = 2;
    public final static int EDITABLE_SECOND_COLUMN = 3;

    /**
     * The level is kept here as well as in the model so that a model created by a later
     * setProperty call starts with the same level.
     */
    private int editableLevel = NOT_EDITABLE;

    public final static String PROPERTY_CHANGED = "PROPERTY_CHANGED";
    public final static String PROPERTY_OK = "PROPERTY_OK";

    private boolean DEBUG = false;
    private boolean standAlone = false;

    /** Creates new form BasePropertyPanel */
    public BasePropertyPanel()
    {
        this.initComponents();

        jTable1.setRowHeight(jTable1.getRowHeight() + 4);
    }

    /**
     * cellEditor is null until setProperty runs, so call this afterwards. Keys are "row|col"
     * strings and values are String[] choices. A map set here carries over to the editors that
     * later setProperty calls create.
     */
    public void setCellComboEditorMap(HashMap map) {
        _log.debug(" setCellComboEditorMap:" + map);
        cellEditor.comboUsedAtRowCol = map;
    }

    /**
     * tableModel is null until setProperty runs, so call this afterwards. Only the level copied
     * into the model decides which columns can be edited.
     */
    public void setEditable(int level) {
        editableLevel = level;
        tableModel.editableLevel = editableLevel;

        if (editableLevel == NOT_EDITABLE) {
            tableModel.setEditable(false);
        }
        else {
            tableModel.setEditable(false);
        }
    }

    public void setProperty(Properties properties)
    {
        // A fresh model is built on every call, so earlier edits and the model's changed flag are
        // dropped.
        tableModel = new MyTableModel(properties);
        tableModel.editableLevel = editableLevel; // keep the level set before
        jTable1.setModel(tableModel);

        // set combo or text mode for cells
        TableColumn col = jTable1.getColumnModel().getColumn(1);
        // The combo map from an earlier editor is reused, so a map given before a reload still
        // applies to the new model.
        HashMap comboMap = cellEditor == null ? new HashMap() : cellEditor.comboUsedAtRowCol;
        cellEditor = new ComboTextCellEditor();
        cellEditor.setComboUsedAtRowColMap(comboMap);
        col.setCellEditor(cellEditor);
        // Value edits now reach actionPerformed below, which forwards them to this panel's own
        // listeners.
        tableModel.listener = this; // for this class actionPerformed(ActionEvent e)
    }

    public Properties getProperty()
    {
        // This cast succeeds only after setProperty, because until then the table holds the empty
        // DefaultTableModel from initComponents.
        MyTableModel model = (MyTableModel) jTable1.getModel();
        return model.getProperties();
    }

    public void setBackground(Color c)
    {
        super.setBackground(c);
        if (c == null)
            return;

        // setBackground can run before initComponents has created the child panels, for example
        // while the JPanel superclass constructor installs look-and-feel colours, so the children
        // are checked for null.
        if (jPanelTableActions != null)
            jPanelTableActions.setBackground(c);

        if (jPanel_bottom != null)
            jPanel_bottom.setBackground(c);
    }

    /**
     * notify update new property to caller (who hold this control) when a cell value
     * changed then it must notify the main app about the change via ActionEvent invoke
     * this method when table cell edite finished and afterward table -> tablemodel ->
     * setValueAt
     * 
     * @param e
     *            ActionEvent commandstring: property change
     */
    public void actionPerformed(ActionEvent e)
    {
        // Only PROPERTY_OK and commands that begin with PROPERTY_CHANGED, such as
        // "PROPERTY_CHANGED|ARG3", are passed on. Any other command is only logged.
        String command = e.getActionCommand();
        Object source = e.getSource();
        _log.debug(this.getClass().getName() + ".actionPerformed: command=" + command + "  source=" + source);

        // when Ok button pressed
        if (command.equals(PROPERTY_OK))
            notifyAction(this, command);

        // when table cell edit finished > setValue commited to table model
        else if (command.startsWith(PROPERTY_CHANGED))
            notifyAction(this, command);

    }

    /**
     * notify client from done buttons pressed or properties updated
     * 
     * @param src
     *            Object source of the event
     * @param message
     *            String action command
     */
    protected void notifyAction(Object src, String message)
    {
        // listener is an AWTEventMulticaster chain built by addActionListener. Exceptions thrown
        // by listeners are printed and not passed back to the edit or button handler that
        // triggered the call.
        if (listener != null)
        {
            try
            {
                listener.actionPerformed(new ActionEvent(src, ActionEvent.ACTION_PERFORMED, message));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            _log.debug(" notifyAction: no listener");
        }
    }

    /**
     * @param args
     *            String[]
     */
    public static void main(String[] args)
    {
        EventQueue.invokeLater(new Runnable()
        {

            public void run()
            {
                org.apache.log4j.BasicConfigurator.configure();
                JFrame frame = new JFrame();
                Properties p = new Properties();
                p.put("ARG_000", "second cell");
                p.put("ARG_111", "3");
                p.put("ARG0", "a");
                p.put("ARG1", "b");
                p.put("ARG3", "d");
                p.put("ARG2", "c");
                BasePropertyPanel bp = new BasePropertyPanel();
                // With sorted keys, the rows are ARG0, ARG1, ARG2, ARG3, ARG_000 and ARG_111,
                // because digits sort before the underscore.
                bp.setProperty(p);
                // This comes after setProperty, so tableModel already exists and only the Value
                // column becomes editable.
                bp.setEditable(EDITABLE_SECOND_COLUMN);

                HashMap map = new HashMap();
                String[] aa = { "a", "b", "c", "d", "e", "f", "g", "h" };
                // Key "3|1" means row 3 and column 1, which is the value of ARG3 (currently "d").
                // Editing that cell offers the eight letters in a combo box.
                map.put("3|1", aa);
                bp.setCellComboEditorMap(map);

                frame.add(bp);

                frame.pack();
                frame.setVisible(true);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            }

        });
    }

    /**
     * Holds the table contents as rows of key and value, fixed in number when the model is built.
     * Edits change those rows in place, and getProperties rebuilds a Properties object from them.
     */
    class MyTableModel extends AbstractTableModel
    {
        public ActionListener listener;
        private String[] columnNames = { "Name", "Value" };

        private Object[][] data = null;

        public boolean special = false;

        public int numArgs = 0;

        public int numSpecial = 0;

        public String[] args = null;

        private int editableLevel = NOT_EDITABLE;
        public boolean changed = false;
        public String lastKeyChanged;
        private boolean editable = false;

        public MyTableModel(Properties properties)
        {

            // The backing array is String[][], so storing any non-String in a cell throws
            // ArrayStoreException. Both editor paths supply Strings.
            data = new String[properties.size()][2];

            String keys[] = new String[properties.size()];
            // Filling a presized String array makes a non-String key fail here with
            // ArrayStoreException.
            keys = (String[]) properties.keySet().toArray(keys);
            // Sorting makes the row order fixed, and the "row|col" combo keys depend on it.
            Arrays.sort(keys);

            for (int i = 0; i < keys.length; i++)
            {
                data[i][0] = keys[i];
                data[i][1] = (String) properties.get(keys[i]);

            }

        }

        public void setEditable(boolean b)
        {
            editable = b;
        }

        /**
         * A new Properties is built from the current rows. If keys were edited in column 0 and two
         * rows now share a key, the later row wins.
         */
        public Properties getProperties()
        {
            Properties prop = new Properties();
            for (int i = 0; i < data.length; i++)
            {
                prop.put(data[i][0], data[i][1]);
            }

            return prop;
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public int getRowCount()
        {
            return data.length;
        }

        public String getColumnName(int col)
        {
            return columnNames[col];
        }

        public Object getValueAt(int row, int col)
        {
            return data[row][col];
        }

        public Class getColumnClass(int c)
        {
            // Reads row 0, so the result is the class of the first cell in that column, which is
            // String.
            return getValueAt(0, c).getClass();
        }

        /**
         * Example: EDITABLE_SECOND_COLUMN allows edits only where col is 1. EDITABLE_FULL allows
         * both columns, and NOT_EDITABLE allows none.
         */
        public boolean isCellEditable(int row, int col)
        {
            if (editableLevel == EDITABLE_FULL)
                return true;

            if (col == 0 && editableLevel == EDITABLE_FIRST_COLUMN)
                return true;

            if (col == 1 && editableLevel == EDITABLE_SECOND_COLUMN)
                return true;

            return false;

        }

        public void setValueAt(Object value, int row, int col)
        {

            data[row][col] = value;

            fireTableCellUpdated(row, col);
            // The flag is set for edits to either column, including edits that do not notify
            // anyone.
            changed = true;

            // notify about key changed
            if (col == 1)
            {
                lastKeyChanged = (String) getValueAt(row, col - 1);
                notifyAction(this, PROPERTY_CHANGED + "|" + lastKeyChanged);
            }
            else
            {
                _log.debug(" table model setvalue: column not 1:" + col);
            }
        }

        /**
         * listener is the outer panel (set in setProperty), whose actionPerformed forwards the
         * event. The event source seen there is this model.
         */
        protected void notifyAction(Object src, String message)
        {
            if (listener != null)
            {
                try
                {
                    listener.actionPerformed(new ActionEvent(src, ActionEvent.ACTION_PERFORMED, message));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                _log.debug(" table model notifyAction: no listener");
            }
        }

    }

    private javax.swing.JPanel jPanelTableActions;
    private javax.swing.JButton jButtonOk;
    private javax.swing.JLabel jLabel_properties;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel_bottom;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTable1;

    private void initComponents()
    {// GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        jPanelTableActions = new javax.swing.JPanel();
        jLabel_properties = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();
        jPanel_bottom = new javax.swing.JPanel();
        jButtonOk = new javax.swing.JButton();

        // The same colour is set on the two inner panels below so they blend with this panel.
        this.setBackground(new java.awt.Color(213, 229, 230));
        this.setLayout(new java.awt.GridBagLayout());

        jPanelTableActions.setBackground(new java.awt.Color(213, 229, 230));
        jPanelTableActions.setPreferredSize(new java.awt.Dimension(100, 39));
        jPanelTableActions.setLayout(new java.awt.GridBagLayout());

        jLabel_properties.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel_properties.setText("Properties :");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.weighty = 1.0;
        jPanelTableActions.add(jLabel_properties, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 1);
        // The header strip sits at grid row 2, above jPanel1 at row 3, and stretches only
        // horizontally.
        this.add(jPanelTableActions, gridBagConstraints);

        jPanel1.setLayout(new java.awt.GridBagLayout());

        jScrollPane1.setPreferredSize(new java.awt.Dimension(452, 200));
        // Four empty columns are shown until setProperty installs MyTableModel. getProperty's cast
        // fails while this model is in place.
        jTable1.setModel(new javax.swing.table.DefaultTableModel(new Object[][] { { null, null, null, null },
                { null, null, null, null }, { null, null, null, null }, { null, null, null, null } }, new String[] {
                "Title 1", "Title 2", "Title 3", "Title 4" }));
        jTable1.setPreferredSize(null);
        jScrollPane1.setViewportView(jTable1);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.5;
        jPanel1.add(jScrollPane1, gridBagConstraints);

        jPanel_bottom.setBackground(new java.awt.Color(213, 229, 230));
        jPanel_bottom.setMinimumSize(new java.awt.Dimension(0, 20));
        jPanel_bottom.setLayout(new java.awt.GridBagLayout());

        jButtonOk.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        jButtonOk.setText("Ok");
        jButtonOk.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonOkActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.BASELINE_TRAILING;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 2, 0);

        jPanel_bottom.add(jButtonOk, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.5;
        jPanel1.add(jPanel_bottom, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.55;
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 1);
        this.add(jPanel1, gridBagConstraints);

    }// GEN-END:initComponents

    private void jButtonOkActionPerformed(java.awt.event.ActionEvent evt)
    {
        // commit a pending cell edit before reporting
        if (jTable1.isEditing())
        {
            // editingStopped makes the editor's value go through setValueAt, so an open edit is
            // saved and its PROPERTY_CHANGED goes out before PROPERTY_OK. A later getProperty call
            // then sees it.
            jTable1.editingStopped(new ChangeEvent(jTable1));

        }

        notifyAction(this, PROPERTY_OK);
    }

    public synchronized void addActionListener(ActionListener actionListener)
    {
        // AWTEventMulticaster accepts a null chain, so the first listener is stored as it is and
        // later ones are chained. synchronized keeps add and remove from overwriting each other.
        listener = AWTEventMulticaster.add(listener, actionListener);
    }

    public synchronized void removeActionListener(ActionListener actionListener)
    {
        listener = AWTEventMulticaster.remove(listener, actionListener);
    }

}
