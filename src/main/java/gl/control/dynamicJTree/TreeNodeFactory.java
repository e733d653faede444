package gl.control.dynamicJTree;

import javax.swing.tree.DefaultMutableTreeNode;

// ######################################################################
// ######################################################################
// ######################################################################
// ######################################################################
public interface TreeNodeFactory
{
	// ######################################################################
	public DefaultMutableTreeNode getRootNode();

	// ######################################################################
	public DefaultMutableTreeNode[] createChildren(Object userObject);
}
