package vn.calridor.util.qplaylogin.weblogin;

/**
 * Result of the Qplay web account login shown by {@link QplayAccountDialog}.
 */
public interface IQplayAccountEvent {

	/** The player logged in on the account page: his Qplay (SNG) id and email */
	public void onLoginSuccess(String sngId, String email);

	/** The account page refused the login */
	public void onLoginFailure();

	/** The player closed the account page */
	public void onWebClose();
}
