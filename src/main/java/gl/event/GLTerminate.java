package gl.event;

public interface GLTerminate {
	/**
	 * Methode de fermeture du composant et de libération des ressources avant
	 * de quitter l'application
	 */
	public void terminate();
}
