package vn.calridor.gdx.backends;

import com.badlogic.gdx.Preferences;

/**
 * What the game thread asks of the activity (CalridorApplication serves each call on the UI thread).
 */
public interface IActivityHandler {
	void postVisitRunnable(Runnable runnable);
	void postHighScore(long score);
	void onLogoutHighScore();
	void onToast(String text, int duration);
	void onShare();
	void onDownload();
	void onShowAdmob();
	void onPaidAdmob();
	void onRequestPayment();
	/**
	 * The calls above return void, so payment and score results reach the game only through these
	 * listeners.
	 */
	void setPaymentListener(OnPaymentListener listener);
	void setHighscoreListener(OnHighscoreListener listener);
	Preferences onLoadPreferences(String package_dir, String name);
	Preferences onLoadPreferences();
	void onTrackPageView(String name);
}
