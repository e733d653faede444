/*
 * Wraps a DynamicTree in a scroll pane and adds a right-click popup, click notifications and lazy
 * loading from a TreeNodeFactory. setTreeSource installs a DynamicTreeExpansionListener bound to
 * the factory, sets the factory's root and starts loading it; later expansions, reloads and
 * expandNode calls all go through that listener. Mouse clicks on the tree become NODE_CLICKED or
 * NODE_DOUBLE_CLICKED action events for listeners registered with addActionListener. The popup's
 * own commands expand, collapse or reload, while commands from items added with addJMenuItem are
 * forwarded to the same listeners. setTreeSource must run before expandNode, collapseNode or any
 * reload, since those use the expansion listener it creates.
 */
package gl.control.dynamicJTree;

import gl.utilities.Util;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.BasicConfigurator;

// ######################################################################
// ######################################################################
// ######################################################################
// ######################################################################
public class DynamicTreePanel extends JPanel implements ActionListener
{
	// ######################################################################
	public final String		EXPAND_ONE_LEVEL	= "Expand-all one level";
	/**
	 * These labels are both the popup item texts and the action commands that actionPerformed
	 * compares against, since a JMenuItem's action command defaults to its text.
	 */
	public final String		COLLAPSE_ALL		= "Collapse-all";
	public final String		RELOAD_SELECTED		= "Reload selected";

	// ######################################################################
	private JPopupMenu		popup;
	private DynamicTree			dynamicTree;
	// ######################################################################
	private DynamicTreeExpansionListener				expansionListener;

	// ######################################################################
	public static final String							NODE_CLICKED		= "NODE_CLICKED";
	public static final String							NODE_DOUBLE_CLICKED	= "NODE_DOUBLE_CLICKED";
	private ActionListener								actionListener;

	// ######################################################################
	private Vector										addedJMenuItem;

	// ######################################################################
	public DynamicTreePanel()
	{
		super();
		initComponents();
	}

	// ######################################################################
	private void initComponents()
	{
		dynamicTree = new DynamicTree();
		// display the top-level handles
		dynamicTree.setShowsRootHandles(true);
		// set up the tooltips
		ToolTipManager.sharedInstance().registerComponent(dynamicTree);
		// A renderer is installed here so the tree works before setTreeNodeRenderer is called;
		// tooltips need the tree registered with ToolTipManager first.
		ToolTipLocalFSTreeCellRenderer renderer = new ToolTipLocalFSTreeCellRenderer();
		dynamicTree.setCellRenderer(renderer);
		dynamicTree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent evt)
			{
				jTreeValueChanged(evt);
			}
		});
		setLayout(new BorderLayout());
		JScrollPane scrollpane = new JScrollPane(dynamicTree);
		scrollpane.getViewport().setPreferredSize(new Dimension(400, 300));
		scrollpane.getViewport().setMinimumSize(new Dimension(400, 60));
		add(scrollpane, BorderLayout.CENTER);
		doLayout();
		// Holds only the items added through addJMenuItem, so removeJMenuItem can take them out
		// again without touching the three built-in items.
		addedJMenuItem = new Vector();
		// Set up the popup menu for the tree
		popup = new JPopupMenu();
		// Add ExpandAll option to popup

		JMenuItem menuItem = new JMenuItem(EXPAND_ONE_LEVEL);
		menuItem.addActionListener(this);
		popup.add(menuItem);
		popup.addSeparator();

		menuItem = new JMenuItem(COLLAPSE_ALL);
		menuItem.addActionListener(this);
		popup.add(menuItem);
		popup.addSeparator();

		menuItem = new JMenuItem(RELOAD_SELECTED);
		menuItem.addActionListener(this);
		popup.add(menuItem);
		popup.addSeparator();
		// Add listener which is able to display the popup
		MouseAdapter jtreeMouseListener = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (!dynamicTree.isEnabled())
				{
					System.out.println("DynamicTreePanel not enabled");
					return;
				}
				if (e.getClickCount() == 1)
				{
					// In AWT mouse modifiers the right button sets META_MASK, so this branch
					// handles right clicks.
					if ((e.getModifiers() & InputEvent.META_MASK) != 0)
					{
						// right mouse button
						TreePath path = dynamicTree.getPathForLocation(e.getX(), e.getY());
						// Clicking on a node selects it and anchors the popup to its bounds; when
						// no bounds come back, the popup is anchored to a 1x1 rectangle at the
						// click point and the selection is left as it was.
						Rectangle rec = dynamicTree.getPathBounds(path);
						if (rec != null)
						{
							dynamicTree.setSelectionPath(path);
							doRightClick(rec);
						}
						else
						{
							doRightClick(new Rectangle(e.getX(), e.getY(), 1, 1));
						}
					}
					else if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
					{
						// left mouse button
						doSingleClick(new Rectangle(e.getX(), e.getY(), 1, 1));
					}
				}
				else if (e.getClickCount() == 2)
				{
					if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
					{
						// left mouse button
						doDoubleClick(new Rectangle(e.getX(), e.getY(), 1, 1));
					}
				}
			}
		};
		dynamicTree.addMouseListener(jtreeMouseListener);
	}

	// ######################################################################
	public void enableJTree(boolean b)
	{
		dynamicTree.setEnabled(b);
	}

	// ######################################################################
	public boolean isEnableJTree()
	{
		return dynamicTree.isEnabled();
	}

	// ######################################################################
	private void doRightClick(Rectangle rec)
	{
		if (isEnabled())
		{
			System.out.println("doRightClick: rec=" + rec);
			// A right click also sends NODE_CLICKED before the popup opens.
			doSingleClick(rec);
			// The popup opens at the right edge and vertical middle of the rectangle; a node with
			// bounds x=10, y=20, width=50, height=16 puts it at (60, 28).
			popup.show(dynamicTree, rec.x + rec.width, rec.y + rec.height / 2);
		}
	}

	// ######################################################################
	private void doSingleClick(Rectangle rec)
	{
		if (isEnabled())
		{
			System.out.println("doSingleClick: rec=" + rec);
			notifyActionEvent(NODE_CLICKED);
		}
	}

	// ######################################################################
	private void doDoubleClick(Rectangle rec)
	{
		System.out.println("doDoubleClick: rec=" + rec);
		notifyActionEvent(NODE_DOUBLE_CLICKED);
	}

	// ######################################################################
	public String getSelectedPath()
	{
		TreePath path = dynamicTree.getSelectionPath();
		// No selection yields an empty string, not null.
		if (path == null)
		{
			return "";
		}
		Object[] node = path.getPath();
		String result = "";
		for (int i = 0; i < node.length; i++)
		{
			if (result.length() > 0 && !result.endsWith("/"))
			{
				result += "/";
			}
			result += node[i].toString();
		}
		return result;
	}

	// ######################################################################
	public DefaultMutableTreeNode getNodeFromPathString(String path) throws Exception
	{
		return dynamicTree.getNodeFromPathString(path);
	}

	// ######################################################################
	public DefaultMutableTreeNode getSelectedNode()
	{
		return dynamicTree.getSelectedNode();
	}

	// ######################################################################
	public void setSelectedNode(DefaultMutableTreeNode node)
	{
		// set the node as selected
		TreeNode[] nodes = node.getPath();
		TreePath path = new TreePath(nodes);
		dynamicTree.setSelectionPath(path);
	}

	// ######################################################################
	public void reloadNode(DefaultMutableTreeNode node)
	{
		System.out.println("reload node:" + node);
		node.removeAllChildren();
		// expandNode goes through the expansion listener, which fetches the children again from
		// the factory, so setTreeSource must have been called.
		expandNode(node);
	}

	// ######################################################################
	public void reloadSelectedNode()
	{
		if (dynamicTree.getSelectedNode() == null)
		{
			System.out.println("reloadSelectedNode: getSelectedNode() is null");
			return;
		}
		DefaultMutableTreeNode node = dynamicTree.getSelectedNode();
		// Only nodes that allow children are reloaded; leaf nodes are logged and left as they are.
		if (node.getAllowsChildren())
		{
			System.out.println("reloadSelectedNode:" + node);
			node.removeAllChildren();
			expandNode(node);
		}
		else
		{
			System.out.println("reloadSelectedNode: isLeaf!!");
		}
	}

	// ######################################################################
	public void setTreeSource(TreeNodeFactory factory)
	{
		if (expansionListener != null)
		{
			// Removing the old listener keeps a single expansion listener on the tree when the
			// source is replaced, so one expansion does not load children twice.
			dynamicTree.removeTreeExpansionListener(expansionListener);
		}
		expansionListener = new DynamicTreeExpansionListener(dynamicTree);
		expansionListener.setFactory(factory);
		// The root must be in the model before row 0 is read below, since that row's path is used
		// to start loading the root's children.
		dynamicTree.setRoot(factory.getRootNode());
		// The root is then loaded by calling the listener directly, without waiting for the user
		// to expand it.
		dynamicTree.addTreeExpansionListener(expansionListener);
		// expand the root node
		expansionListener.treeExpanded(new TreeExpansionEvent(this, dynamicTree.getPathForRow(0)));
	}

	// ######################################################################
	private final void removeAllExpansionListener()
	{
		TreeExpansionListener[] ex = dynamicTree.getTreeExpansionListeners();
		for (int i = 0; i < ex.length; i++)
		{
			dynamicTree.removeTreeExpansionListener(ex[i]);
		}
	}

	// ######################################################################
	public void setTreeNodeRenderer(TreeCellRenderer renderer)
	{
		// set up the tooltips
		ToolTipManager.sharedInstance().registerComponent(dynamicTree);
		dynamicTree.setCellRenderer(renderer);
	}

	// ######################################################################
	public void expandNode(DefaultMutableTreeNode node)
	{
		DefaultTreeModel treeModel = (DefaultTreeModel) dynamicTree.getModel();
		TreeNode[] treeNodes = treeModel.getPathToRoot(node);
		TreePath treePath = new TreePath(treeNodes);
		// The listener is called directly instead of through JTree.expandPath, so the node's
		// children are reloaded from the factory each time this runs, whatever its expanded state
		// in the view.
		expansionListener.treeExpanded(new TreeExpansionEvent(this, treePath));
	}

	// ######################################################################
	public void collapseNode(DefaultMutableTreeNode node)
	{
		DefaultTreeModel treeModel = (DefaultTreeModel) dynamicTree.getModel();
		TreeNode[] treeNodes = treeModel.getPathToRoot(node);
		TreePath treePath = new TreePath(treeNodes);
		// The listener's treeCollapsed only logs the event, so this changes nothing in the tree.
		expansionListener.treeCollapsed(new TreeExpansionEvent(this, treePath));
	}

	// ######################################################################
	private void jTreeValueChanged(TreeSelectionEvent evt)
	{
		Object node = evt.getPath().getLastPathComponent();
		String s = (evt.isAddedPath() ? "Selected " + node : "");
		System.out.println(s);
	}

	// ######################################################################
	public void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		String command = event.getActionCommand();
		System.out.println(getClass().getName() + ".actionPerformed(): source=" + source.getClass().getName()
				+ "  command=" + command);
		// Only menu item events are handled; built-in labels run their tree action, and any other
		// command, such as one from an item added with addJMenuItem, is passed on to the panel's
		// listeners.
		if (source instanceof JMenuItem)
		{
			if (command.compareTo(COLLAPSE_ALL) == 0)
			{
				dynamicTree.collapseAll();
			}
			else if (command.compareTo(EXPAND_ONE_LEVEL) == 0)
			{
				dynamicTree.expandAll();
			}
			else if (command.compareTo(RELOAD_SELECTED) == 0)
			{
				reloadSelectedNode();
			}
			else
			{
				notifyActionEvent(command);
			}
		}
	}

	// ######################################################################
	public synchronized void addActionListener(ActionListener l)
	{
		// AWTEventMulticaster chains the listeners into one, so actionListener stays null until
		// the first add and becomes null again when the last one is removed.
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	// ######################################################################
	public synchronized void removeActionListener(ActionListener l)
	{
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	// ######################################################################
	public void notifyActionEvent(String command)
	{
		// Copying the field first means a listener removed on another thread between the null
		// check and the call cannot cause a NullPointerException.
		ActionListener listener = actionListener;
		if (listener != null)
		{
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
		}
	}

	// ######################################################################
	public static void main(String[] args)
	{
		// Sets up log4j with a console appender so the factories' debug logging is visible in this
		// demo.
		BasicConfigurator.configure();

		try
		{
			DynamicTreePanel panel = new DynamicTreePanel();

			// load by default folder content !!
			String userDir = System.getProperty("user.dir");
			// Builds the demo tree from the current working directory.
			LocalFSNodeFactory fac = new LocalFSNodeFactory(userDir, "localfs://");
			fac.setNameFilter("^(?!^_.*\\.pre).*\\b");
			panel.setTreeSource(fac);

			// set an alternative cell renderer
			ToolTipLocalFSTreeCellRenderer renderer = new ToolTipLocalFSTreeCellRenderer();
			panel.setTreeNodeRenderer(renderer);

			new FtpNodeFactory("localhost", 21, "demo_user", "", ".", "ftp://");

			JFrame frame = new JFrame();
			frame.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent evt)
				{
					System.exit(0);
				}
			});
			Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
			// The frame's top-left corner is put at the screen centre; on a 1920x1080 screen that
			// is (960, 540).
			frame.setLocation(dimScreen.width / 2, dimScreen.height / 2);
			frame.add(panel);
			frame.pack();
			frame.show();
		}
		catch (Exception e)
		{
			System.out.println("Error:" + e.getMessage() + "\n" + Util.getStackTrace(e));
		}
	}

	// ######################################################################
	public void removeJMenuItem()
	{
		JMenuItem item;
		for (int i = 0; i < addedJMenuItem.size(); i++)
		{
			item = (JMenuItem) addedJMenuItem.elementAt(i);
			item.removeActionListener(this);
			popup.remove(item);
		}
		addedJMenuItem.clear();
	}

	// ######################################################################
	public void addJMenuItem(JMenuItem[] items)
	{
		// Previously added items are removed first, so each call replaces the custom items rather
		// than appending to them.
		removeJMenuItem();
		for (int i = 0; i < items.length; i++)
		{
			// Each item reports to this panel, whose actionPerformed forwards its command to the
			// panel's listeners unless it equals a built-in label.
			items[i].addActionListener(this);
			addedJMenuItem.add(items[i]);
			popup.add(items[i]);
		}
	}
}
