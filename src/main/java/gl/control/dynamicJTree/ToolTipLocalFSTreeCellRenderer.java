/*
 * Renders tree rows the way DefaultTreeCellRenderer does, and also sets each row's tooltip to the
 * location of the file it wraps. A local File shows its absolute path, and a MyFtpFile shows its
 * stored remote path.
 */
package gl.control.dynamicJTree;

import java.awt.Component;
import java.io.File;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

// ######################################################################
// ######################################################################
// ######################################################################
// ######################################################################
public class ToolTipLocalFSTreeCellRenderer extends DefaultTreeCellRenderer
{
	// ######################################################################
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus)
	{
		// The value must be a DefaultMutableTreeNode, or the cast below fails.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// The same renderer component draws every row, so the tooltip is cleared first, or one
		// row's path would stay on rows without a file.
		setToolTipText(null);
		Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
		if (userObject instanceof TreeNodeLinkedObject)
		{
			Object linked = ((TreeNodeLinkedObject) userObject).getObject();
			if (linked instanceof File)
			{
				setToolTipText(((File) linked).getAbsolutePath());
			}
			else if (linked instanceof MyFtpFile)
			{
				setToolTipText(((MyFtpFile) linked).getPath());
			}
		}
		return this;
	}
}
