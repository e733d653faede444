/*
 * Loads a tree node's children lazily whenever the node is expanded. treeExpanded replaces the
 * node's children with a single Loading... placeholder, tells the model about the change, and
 * starts a worker. The worker's construct step asks the TreeNodeFactory for the real children and
 * its finished step swaps them in. No loading happens until setFactory has been given a factory.
 */
package gl.control.dynamicJTree;

import gl.swingUtils.SwingWorker;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

// ######################################################################
// ######################################################################
// ######################################################################
// ######################################################################
public class DynamicTreeExpansionListener implements TreeExpansionListener
{
	// ######################################################################
	private transient TreeNodeFactory	factory;

	// ######################################################################
	private JTree							jTree;

	// ######################################################################
	public DynamicTreeExpansionListener(JTree jTree)
	{
		super();
		this.jTree = jTree;
	}

	// ######################################################################
	public void treeExpanded(TreeExpansionEvent event)
	{
		System.out.println("Received expansionEvent:" + event.getPath() + " factory" + factory);
		if (factory != null)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
			// Any previously loaded children are dropped, so each expansion reloads the node from
			// the factory.
			node.removeAllChildren();
			// The placeholder does not allow children, so it shows as a leaf while the factory
			// works.
			node.insert(new DefaultMutableTreeNode("Loading...", false), 0);
			DefaultTreeModel model = (DefaultTreeModel) jTree.getModel();
			model.nodeStructureChanged(node);
			startWorker(node);
		}
	}

	// ######################################################################
	public void treeCollapsed(TreeExpansionEvent event)
	{
		System.out.print("Received collapsedEvent");
	}

	// ######################################################################
	public void setFactory(TreeNodeFactory f)
	{
		factory = f;
	}

	// ######################################################################
	protected void startWorker(final DefaultMutableTreeNode node)
	{
		// The user object is read here, before the worker starts, and passed unchanged to the
		// factory.
		final Object userObject = node.getUserObject();
		SwingWorker<DefaultMutableTreeNode[]> worker = new SwingWorker<DefaultMutableTreeNode[]>()
		{
			protected DefaultMutableTreeNode[] construct() throws Exception
			{
				return factory.createChildren(userObject);
			}

			protected void finished()
			{
				try
				{
					// The placeholder is removed before get(), so a null result or a failure
					// leaves the node empty rather than stuck on Loading....
					node.removeAllChildren();
					DefaultMutableTreeNode[] children = get();
					if (children == null)
					{
						return;
					}
					for (int i = 0; i < children.length; ++i)
					{
						// Inserting child i at index i keeps the order of the factory's array.
						node.insert(children[i], i);
					}
					System.out.println("Expanded " + node);
				}
				catch (CancellationException ex)
				{
					System.out.println("Failed expanding " + node + ": cancelled");
				}
				catch (ExecutionException ex)
				{
					Throwable err = ex.getCause();
					System.out.println("Failed expanding " + node + ": " + err);
					ex.printStackTrace();
				}
				catch (InterruptedException ex)
				{
					throw new IllegalStateException(ex + "");
				}
				finally
				{
					// the "Loading..." child is gone in every case
					DefaultTreeModel model = (DefaultTreeModel) jTree.getModel();
					// Because this runs in finally, the model is told about the new children, or
					// about the now empty node, on every exit, including the early return for
					// null.
					model.nodeStructureChanged(node);
				}
			}
		};
		worker.start();
		jTree.repaint();
	}
}
