/*
 * Callbacks through which FeedbackCreating reports to its owner: success, failure after sending,
 * and the neutral or negative button. Each call passes the sending FeedbackCreating as sender.
 */
package vn.calridor.util.feedback;

public interface IFeedbackEvent {
	public void onFeedbackSuccess(FeedbackCreating sender, int resultCode, String resultString);
	public void onFeedbackFailure(FeedbackCreating sender, int resultCode, String resultString);
	public void onFeedbackNeural(FeedbackCreating sender, int resultCode, String resultString);
	public void onFeedbackDeny(FeedbackCreating sender, int resultCode, String resultString); 
	public void onStartFeedbackFailure(FeedbackCreating sender, int resultCode, String resultString);
}
