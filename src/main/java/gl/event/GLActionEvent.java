package gl.event;

import java.awt.event.ActionEvent;
import java.util.HashMap;

/**
 * An ActionEvent carrying its own map; each constructor only forwards to the matching ActionEvent
 * constructor.
 */
public class GLActionEvent extends ActionEvent {
	
	/**
	 * Raw-typed and public, so any code holding the event can read or add entries; every new event
	 * starts with an empty map.
	 */
	public HashMap map = new HashMap();

	public GLActionEvent(Object source, int id, String command) {
		super(source, id, command);
	}

	public GLActionEvent(Object source, int id, String command, int modifiers) {
		super(source, id, command, modifiers);
	}

	public GLActionEvent(Object source, int id, String command, long when,
			int modifiers) {
		super(source, id, command, when, modifiers);
	}

}
