/*
 * Extends JTree with helpers that find nodes by the current selection or by a slash-separated path
 * of node labels, and that expand or collapse the whole tree. getNodeFromPathString walks down
 * from the model root, matching each path segment against the children's toString values.
 * expandAll and collapseAll record the requested action and queue the matching private routine
 * with SwingUtilities.invokeLater, so the tree walk happens on the event dispatch thread. Several
 * methods cast the model to DefaultTreeModel and its nodes to DefaultMutableTreeNode, so the tree
 * must be built from those types.
 */
package gl.control.dynamicJTree;

import gl.utilities.Util;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class DynamicTree extends JTree implements Runnable
{
	// ######################################################################
	private boolean	DEBUG	= true;

	// ######################################################################
	public DynamicTree()
	{
		super();
	}

	// ######################################################################
	public DynamicTree(TreeModel newModel)
	{
		super(newModel);
	}

	// ######################################################################
	public DefaultMutableTreeNode getSelectedNode()
	{
		if (getSelectionPath() == null)
		{
			// nothing selected
			return null;
		}
		// The last path component is the selected node itself; the cast requires the model to hold
		// DefaultMutableTreeNode objects.
		Object node = getSelectionPath().getLastPathComponent();
		if (node != null)
		{
			return (DefaultMutableTreeNode) node;
		}

		return null;
	}

	// ######################################################################
	public void setRoot(DefaultMutableTreeNode root)
	{
		DefaultTreeModel model = (DefaultTreeModel) getModel();

		model.setRoot(root);
		// With asksAllowsChildren set, the model decides leaf status from getAllowsChildren rather
		// than from the child count, so a folder node whose children are not loaded yet still
		// shows an expand handle.
		model.setAsksAllowsChildren(true);
	}

	// ######################################################################
	public final TreePath getTreePathFromTreeNode(TreeNode[] treeNodes)
	{
		TreePath treePath = new TreePath(treeNodes);
		return treePath;
	}

	// ######################################################################
	public DefaultMutableTreeNode getNodeFromPathString(String path)
	{
		if (DEBUG)
		{
			System.out.println(" look for node at path:" + path);
		}
		// returns the root       
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
		// remove the root node name from the path
		String rootName = getModel().getRoot().toString();
		// The path must begin with the root's label, but only the label's length is used; for a
		// root labelled R, the path R/a/b leaves /a/b, which splits into the segments empty, a and
		// b.
		String tmp = path.substring(rootName.length());
		// normalize the separators: "/" is used, not "\"
		tmp = Util.replaceWord(tmp, "\\", "/");
		// divide the path in segments
		String[] childs = tmp.split("/");
		if (DEBUG)
		{
			System.out.println(" path has:" + childs.length + " segments");
		}
		DefaultMutableTreeNode parent = root;
		for (int i = 0; i < childs.length; i++)
		{
			if (DEBUG)
			{
				System.out.println(" look for path segment[" + i + "]=" + childs[i]);
			}
			DefaultMutableTreeNode current = parent;
			// for each direct sub-elements of the current node
			for (int j = 0; j < parent.getChildCount(); j++)
			{
				if (DEBUG)
				{
					System.out.println("   look for path segment[" + i + "]: children:"
							+ parent.getChildAt(j).toString());
				}
				// Children are matched by their toString label; the first equal child wins and
				// later duplicates are never reached.
				if (parent.getChildAt(j).toString().equals(childs[i]))
				{
					parent = (DefaultMutableTreeNode) parent.getChildAt(j);
					if (DEBUG)
					{
						System.out.println("   look for path segment[" + i + "] found at children " + j);
					}
					break;
				}
			}
			// An unchanged parent means no child matched; an empty segment, such as the leading
			// one in the example above or one from a doubled slash, is skipped instead of failing
			// the lookup.
			if (parent == current && childs[i].length() > 0)
			{
				return null; // no node at this path
			}
		}
		return parent;
	}

	// ######################################################################
	private int				action;
	private static final int	EXPAND		= 0;
	private static final int	COLLAPSE	= 1;

	// ######################################################################
	public void run()
	{
		if (action == EXPAND)
		{
			_expandAll();
		}
		else
		{
			if (action == COLLAPSE)
			{
				_collapseAll();
			}
		}
	}

	// ######################################################################
	public void expandAll()
	{
		action = EXPAND;
		SwingUtilities.invokeLater(this::_expandAll);
	}

	// ######################################################################
	public void collapseAll()
	{
		action = COLLAPSE;
		SwingUtilities.invokeLater(this::_collapseAll);
	}

	// ######################################################################
	private void _expandAll()
	{
		System.out.println("Thread:" + Thread.currentThread().getName());
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
		expandNode(root);
	}

	// ######################################################################
	private void expandNode(DefaultMutableTreeNode parent)
	{
		TreePath path = getTreePathFromTreeNode(parent.getPath());
		expandPath(path);
		if (parent.getChildCount() >= 0)
		{
			Enumeration e = parent.children();
			while (e.hasMoreElements())
			{
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
				expandNode(n);
			}
		}
	}

	// ######################################################################
	private void _collapseAll()
	{
		System.out.println("_collapseAll: number of rows in the jtree:" + getRowCount());
		// Rows are collapsed from the bottom up, so collapsing a row, which removes the rows below
		// it, does not shift the indexes of rows still to be visited.
		for (int row = getRowCount(); row > 0; row--)
		{
			System.out.println(" _collapseAll: collapse row:" + row);
			collapseRow(row);
		}
	}
}
