package server.httpHandler;

import java.awt.event.ActionEvent;

/**
 * a class standing for an Action Event.
 * It adds some features to the original class.
 */
public class MyActionEvent extends ActionEvent {
	
	/**
	 * this var can be used for payload data
	 */
	public Object payloadObject=null;
	/**
	 * this var can be used for (binary data)
	 */
	public byte[] payloadBytes=null;
	
	public MyActionEvent(Object source, int id, String command) {
		super(source, id, command);
	}

	public MyActionEvent(Object source, int id, String command, int modifiers) {
		super(source, id, command, modifiers);
	}

	public MyActionEvent(Object source, int id, String command, long when, int modifiers) {
		super(source, id, command, when, modifiers);
	}

}
