/*
 * Callback contract through which the message dispatcher hands each decoded server reply to the
 * active screen, grouped by screen or topic; each method gets the reply prefix, all split fields
 * with that prefix at index 0, and a result code.
 */
package vn.calridor.game.network;

public interface SunIncommingMessageListener {
	public abstract void onLoginEvent(String command, String[] message, int result);
	public abstract void onCityEvent(String command, String[] message, int result);
	public abstract void onChooseRoomEvent(String command, String[] message, int result);
	public abstract void onChooseTableEvent(String command, String[] message, int result);
	public abstract void onTableEvent(String command, String[] message, int result);
	public abstract void onPlayingGameEvent(String command, String[] message, int result);
	public abstract void onChatEvent(String command, String[] message, int result);
	public abstract void onDisconnectEvent(String command, String[] message, int result);
}
