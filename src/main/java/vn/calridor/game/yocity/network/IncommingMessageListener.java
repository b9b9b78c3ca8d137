/*
 * Callbacks through which parsed server messages reach a screen, one per kind of event; each
 * receives the message's first field as header, all split fields, and an integer result chosen by
 * the caller.
 */
package vn.calridor.game.yocity.network;

public interface IncommingMessageListener
{
	public void onLoginEvent(String header, String[] message, int result);
	public void onCityEvent(String header, String[] message, int result);
	public void onChooseRoomEvent(String header, String[] message, int result);
	public void onChooseTableEvent(String header, String[] message, int result);
	public void onTableEvent(String header, String[] message, int result);
	public void onPlayingGameEvent(String header, String[] message, int result);
	public void onChatEvent(String header, String[] message, int result);
	public void onDisconnectEvent(String header, String[] message, int result);
}
