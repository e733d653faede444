package gl.event;

public class GLThreadUtils {

	
	
	/**
	 * Methode qui test si le thread passe n'est pas l'Event AWT Qeue (thread du Listener)
	 * 
	 * @param t Thread
	 */
	public static final void notEventQueue(Thread t)
	{
		System.err.println("WARNING: running thread name:"+t.getName());
		if (t.getName().startsWith("AWT-EventQueue-"))
		{
			System.err.println("WARNING: running thread is AWT-EventQueue");
		}
	}

	
	/**
	 * Methode qui test si le thread courant n'est pas l'Event AWT Qeue (thread du Listener)
	 */
	public static final void notEventQueue()
	{
		System.err.println("WARNING: current thread name:"+Thread.currentThread().getName());
		if (Thread.currentThread().getName().startsWith("AWT-EventQueue-"))
		{
			System.err.println("WARNING: current thread is AWT-EventQueue");
		}
	}

}
