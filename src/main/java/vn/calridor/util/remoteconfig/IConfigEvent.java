/*
 * Callback contract for ConfigClient results, receiving the client, the parsed node and a message.
 */
package vn.calridor.util.remoteconfig;

public interface IConfigEvent {
	public void onConfigSuccess(ConfigClient client, ConfigNode configNode, String msg);
	public void onConfigFailure(ConfigClient client, ConfigNode configNode, String msg);

}
