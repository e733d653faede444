/*
 * Builds Swing tree nodes for a local directory tree, loading each level only when createChildren
 * is called for a node. The root node wraps the root directory, and every child wraps one File in
 * a TreeNodeLinkedObject whose label is the file name. An optional regular expression set through
 * setNameFilter limits which names become children. The filter is held in one field, so changing
 * it affects only later createChildren calls, not nodes already built.
 */
package gl.control.dynamicJTree;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;

// ######################################################################
// ######################################################################
// ######################################################################
public class LocalFSNodeFactory implements TreeNodeFactory
{
	// ######################################################################
	private final File					root;
	/**
	 * Built once in the constructor; its label is the given label followed by the path, so "Local:
	 * " and "/tmp" give "Local: /tmp".
	 */
	private DefaultMutableTreeNode		rootNode;
	/**
	 * Null means no filtering, so every entry is listed.
	 */
	private Pattern						filePattern		= null;

	// ######################################################################
	private final String ERROR_NODE = "error:";

	// ######################################################################
	public LocalFSNodeFactory(String rootDir, String label)
	{
		super();
		root = new File(rootDir);
		rootNode = new DefaultMutableTreeNode(new TreeNodeLinkedObject(label + rootDir, root), true);
	}

	// ######################################################################
	public DefaultMutableTreeNode getRootNode()
	{
		return rootNode;
	}

	// ######################################################################
	public DefaultMutableTreeNode[] createChildren(final Object userObject)
	{
		// Any user object that is not a TreeNodeLinkedObject lists the root directory; a linked
		// object must hold a File, or the cast below fails.
		File parent = root;
		if (userObject instanceof TreeNodeLinkedObject)
		{
			parent = (File) ((TreeNodeLinkedObject) userObject).getObject();
		}
		File[] files = parent.listFiles();
		// listFiles returns null when the path is not a readable directory, so a single leaf
		// labelled "error:cannot list <path>" stands in for the children.
		if (files == null)
		{
			DefaultMutableTreeNode error = new DefaultMutableTreeNode(new TreeNodeLinkedObject(ERROR_NODE
					+ "cannot list " + parent.getPath(), parent), false);
			return new DefaultMutableTreeNode[] { error };
		}
		ArrayList<DefaultMutableTreeNode> children = new ArrayList<DefaultMutableTreeNode>();
		for (int i = 0; i < files.length; i++)
		{
			// matches() needs the whole name to fit the pattern, so "\w+\.txt" accepts "a.txt" but
			// not "a.txt.bak".
			if (filePattern == null || filePattern.matcher(files[i].getName()).matches())
			{
				TreeNodeLinkedObject link = new TreeNodeLinkedObject(files[i].getName(), files[i]);
				// Only directories may have children, so plain files show as leaves.
				children.add(new DefaultMutableTreeNode(link, files[i].isDirectory()));
			}
		}
		return children.toArray(new DefaultMutableTreeNode[children.size()]);
	}

	// ######################################################################
	public void setNameFilter(String p) throws Exception
	{
		// A malformed expression makes Pattern.compile throw, and the old filter is then kept.
		filePattern = Pattern.compile(p);
	}

	// ######################################################################
	public String getNameFilter()
	{
		if (filePattern != null)
		{
			return filePattern.toString();
		}
		return null;
	}
}
