package gl.swingUtils;

/**
 * javax.swing.SwingWorker under the names its callers use:
 * construct() runs in a worker thread, finished() on the event thread, start() launches it.
 */
public abstract class SwingWorker<T> extends javax.swing.SwingWorker<T, Object> {

	protected abstract T construct() throws Exception;

	protected void finished() {
	}

	protected final T doInBackground() throws Exception {
		return construct();
	}

	protected final void done() {
		finished();
	}

	public void start() {
		execute();
	}
}
