/*
 * A panel that splits a file tree above a table listing the children of the tree's selected node.
 * The tree panel starts on the local file system under the working directory, and this panel
 * listens to it. A NODE_CLICKED event with a selected node makes the table model fire a data
 * change, and the JTable then re-reads the row count and cells straight from the tree. On the
 * first paint with the tree visible, the divider is placed once at 30 percent.
 */
package gl.control;

import gl.control.dynamicJTree.DynamicTreePanel;
import gl.control.dynamicJTree.FtpNodeFactory;
import gl.control.dynamicJTree.LocalFSNodeFactory;
import gl.control.dynamicJTree.ToolTipLocalFSTreeCellRenderer;
import gl.control.dynamicJTree.TreeNodeLinkedObject;
import gl.utilities.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class FileTreeTablePanel extends JPanel implements ActionListener {

    private Logger _log = Logger.getLogger(FileTreeTablePanel.class);

    private DynamicTreePanel treePanel;
    private JTable fileTable;
    private FileTableDataModel fileTableDataModel;
    private boolean firstRatioDone = false;

    private JScrollPane jScrollPane1;
    private JSplitPane jSplitPane1;

    /**
     * initComponents must run first, since initMyComponents fills the split pane and scroll pane
     * it creates.
     */
    public FileTreeTablePanel() {
        initComponents();
        initMyComponents();
    }

    /**
     * Moves the listener registration from the old tree panel to the new one, so events from the
     * replaced panel stop updating the table, then refreshes the table for the new selection.
     */
    public void setTreePanel(DynamicTreePanel p) {
        if (treePanel != null) {
            treePanel.removeActionListener(this);
        }
        treePanel = p;
        jSplitPane1.setTopComponent(treePanel);

        jSplitPane1.repaint();
        treePanel.addActionListener(this);
        fileTableDataModel.fireTableDataChanged();

    }

    public DynamicTreePanel getTreePanel() {
        return treePanel;
    }

    private void initMyComponents() {
        // Any exception here is printed and the rest of the setup is skipped, leaving the later
        // fields unset.
        try {

            jSplitPane1.setPreferredSize(new Dimension(400, 500));

            treePanel = new DynamicTreePanel();
            treePanel.addActionListener(this);


            // The tree is rooted at the JVM working directory.
            String userDir = System.getProperty("user.dir");
            LocalFSNodeFactory fac = new LocalFSNodeFactory(userDir, "");
            // hide names starting with '_' that contain ".pre"
            fac.setNameFilter("^(?!^_.*\\.pre).*\\b");

            treePanel.setTreeSource(fac);
            ToolTipLocalFSTreeCellRenderer renderer = new ToolTipLocalFSTreeCellRenderer();
            treePanel.setTreeNodeRenderer(renderer);


            new FtpNodeFactory("localhost", 21, "ftpuser", "FTP_PASSWORD", ".",
                    "localfs://");

            fileTableDataModel = new FileTableDataModel();
            fileTable = new JTable(fileTableDataModel);
            jScrollPane1.getViewport().add(fileTable);

            jSplitPane1.setTopComponent(treePanel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Proportional divider placement needs the split pane to have a size, so it waits for a paint;
     * firstRatioDone limits it to once, and a resize weight of 0.3 gives the tree 30 percent of
     * later growth.
     */
    public void paint(Graphics g) {
        super.paint(g);

        if (treePanel.isVisible() && !firstRatioDone) {
            jSplitPane1.setDividerLocation(0.3);
            jSplitPane1.setResizeWeight(0.3);
            firstRatioDone = true;
        }
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        String command = event.getActionCommand();
        System.out.println(this.getClass().getName() + ".actionPerformed(): source="
                + source.getClass().getName() + "  command=" + command);
        // Only clicks from the current tree panel refresh the table; events from any other source
        // are just printed.
        if (source == treePanel && command.equals(DynamicTreePanel.NODE_CLICKED)) {
            DefaultMutableTreeNode node = ((DynamicTreePanel) source).getSelectedNode();

            if (node != null) {
                fileTableDataModel.fireTableDataChanged();
                _log.debug("update table for node:" + node.getUserObject());
                _log.debug("path:" + ((DynamicTreePanel) event.getSource()).getSelectedPath());
            }
        }
    }

    /**
     * getRowCount and getValueAt serve the table from the tree panel's current selection on every
     * call rather than from the rows array.
     */
    protected class FileTableDataModel extends AbstractTableModel {

        String[] columns = {
            "Name :", "Size :", "Date :"
        };

        String rows[][] = new String[][]{
            new String[]{"", "", ""},};
        private int numColumns = columns.length;
        private int numRows = 1;

        public int getColumnCount() {
            return numColumns;
        }

        /**
         * Example: a selected folder with 5 children gives 5 rows; no selection, or any exception,
         * gives 0.
         */
        public int getRowCount() {
            int rc = 0;
            try {
                DefaultMutableTreeNode selectedNode = treePanel.getSelectedNode();
                if (selectedNode == null) {
                    rc = 0;
                } else {
                    rc = selectedNode.getChildCount();
                }
            } catch (Exception e) {
                rc = 0;
            }

            return rc;
        }

        /**
         * Column 0 returns the child node itself, which the JTable shows through toString. Columns
         * 1 and 2 read SIZE and TIME from a TreeNodeLinkedObject user object and fall back to Not
         * available. Any exception shows as error text in the cell.
         */
        public Object getValueAt(int row, int column) {
            try {

                DefaultMutableTreeNode selectedNode = treePanel.getSelectedNode();
                if (column == 0) {
                    return selectedNode.getChildAt(row);
                } else if (column == 1)
                {
                    DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) selectedNode.getChildAt(row);
                    if (childNode.getUserObject() instanceof TreeNodeLinkedObject) {
                        TreeNodeLinkedObject treeNodeLinkedObject = (TreeNodeLinkedObject) childNode.getUserObject();
                        return treeNodeLinkedObject.getObjectValue("SIZE");
                    }
                    return "Not available";
                } else if (column == 2)
                {
                    DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) selectedNode.getChildAt(row);
                    if (childNode.getUserObject() instanceof TreeNodeLinkedObject) {
                        TreeNodeLinkedObject treeNodeLinkedObject = (TreeNodeLinkedObject) childNode.getUserObject();
                        return treeNodeLinkedObject.getObjectValue("TIME");
                    }
                    return "Not available";
                } else {
                    return "?";
                }
            } catch (Exception e) {
                return "error:" + e.toString();
            }
        }

        public String getColumnName(int column) {
            return columns[column];
        }

        public void setValueAt(Object value, int row, int column) {
            String theVal;

            if (value instanceof String) {
                theVal = (String) value;
            } else {
                theVal = value.toString();
            }

            rows[row][column] = theVal;
            fireTableCellUpdated(row, column);
        }

        /**
         * No cell is editable, so the JTable never opens an editor.
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }

    public static void main(String[] args) {
        // Sets up log4j console output for the debug lines logged on node clicks.
        BasicConfigurator.configure();

        try {
            JFrame w = new JFrame();
            w.addWindowListener(new WindowAdapter() {

                // Closing the window ends the JVM.
                public void windowClosing(WindowEvent evt) {
                    System.exit(0);
                }
            });

            w.add(new FileTreeTablePanel());
            w.pack();

            w.show();
            WindowUtils.centerWindow(w);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initComponents() {
        jSplitPane1 = new JSplitPane();
        jScrollPane1 = new JScrollPane();

        setLayout(new BorderLayout());

        // Vertical split: the tree goes on top and the file table's scroll pane below.
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane1.setBottomComponent(jScrollPane1);
        add(jSplitPane1, BorderLayout.CENTER);

    }

}
