package gl.event;

import java.awt.event.ActionListener;

public interface GLActionProvider {

	public abstract void addActionListener(ActionListener al);

	/**
	 * Indirect methode d'appel
	 * 
	 * @param command
	 *            String
	 */
	public abstract void notifyListener(String command);

}
