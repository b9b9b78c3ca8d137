package vn.calridor.gdx.backends;

/**
 * Says where a score was sent; passed back to OnHighscoreListener callbacks.
 */
public enum HighscoreType {
	TYPE_NETWORK, TYPE_SMS, TYPE_WAP_CHARGING
}
