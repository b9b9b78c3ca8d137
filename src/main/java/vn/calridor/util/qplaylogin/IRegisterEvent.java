/*
 * Callbacks LoginDialog implements to learn whether registration succeeded, with the new
 * credentials.
 */
package vn.calridor.util.qplaylogin;

public interface IRegisterEvent {

	public abstract void onRegisteSuccess(String username, String password);

	public abstract void onRegisteFailure();
}
