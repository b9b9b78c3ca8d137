package vn.calridor.util.qplaylogin;

/**
 * Login result callbacks. On success LoginDialog passes a null client, and puts the user ID and
 * token where the username and password go.
 */
public interface ILoginEvent {
	
	/***
	 * 
	 * @param username : the username or user ID
	 * @param password : the password or token of the user
	 * @param jsonString : the string of return
	 * @param e : the error if catch
	 */
	public void onLoginSuccess(QplayLoginRestClient client, String username, String password,int resultCode, String jsonString, Exception e);
	
	/***
	 * @param username	: the username of user
	 * @param password	: the password of user
	 * @param jsonString : the string of return
	 * @param e	: the error if catch
	 */
	public void onLoginFailure(QplayLoginRestClient client, String username, String password,int resultCode, String jsonString, Exception e);
}
