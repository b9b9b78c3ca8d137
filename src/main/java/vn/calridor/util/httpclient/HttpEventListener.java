package vn.calridor.util.httpclient;

/**
 * The callback of every HTTP adapter: the adapter's request type, its result code and the body received.
 */
public interface HttpEventListener {
	/**
	 * requestType is the adapter's own type constant, e.g. FeedbackFields.TYPE_SEND_FEEDBACK.
	 */
	public void onReceiveSuccess(int requestType, int resultCode, String result);

	public void onReceiveFailure(int requestType, int resultCode, String result);
}
