/*
 * Sends one feedback report as an HTTP POST and reports the result to an HttpEventListener.
 * sendFeedback rebuilds the parameters of a single shared CustomHttpClient, records the request
 * type and starts an AsyncTask. The task returns the response text, or null, to onReceive on the
 * main thread. onReceive sorts the response into success, failure or connection error and posts it
 * to a Handler, which calls the listener.
 */
package vn.calridor.util.feedback;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import vn.calridor.util.httpclient.CustomHttpClient;
import vn.calridor.util.httpclient.HttpEventListener;

public class FeedbackAdapter {
	
	HttpEventListener eventListener;
	
	public FeedbackAdapter(HttpEventListener listener) {
		eventListener = listener;
		// sendFeedback sets the URL again on every send, so this value is only the starting one.
		httpClient = new CustomHttpClient(FeedbackFields.URL);
		mContext = null;
	}
	
	/**
	 * The client that performs the request
	 */
	CustomHttpClient httpClient;
	/**
	 * The type of request
	 */
	int mType;
	
	// The context of the current request
	private Context mContext;

	/**
	 * This function is used to send feedback to server
	 * @param phoneNumber
	 * @param content
	 */
	public void sendFeedback(Context ctx, int deviceType, String deviceModel, String osVersion, String productId, 
			int versionCode, String versionName, String smsCode, String qplayNick, String sngId, String phoneNumber, String content) {
		
		mContext = ctx;
		httpClient.setUrl(FeedbackFields.URL);

		// Parameters from an earlier send are cleared first because the client is reused. The
		// three optional fields are added only when they are non-null.
		httpClient.clearParam();
		httpClient.addParam(FeedbackFields.PAR_DEVICE_TYPE, "" + deviceType);
		httpClient.addParam(FeedbackFields.PAR_DEVICE_MODEL, deviceModel);
		httpClient.addParam(FeedbackFields.PAR_OS_VERSION, osVersion);
		httpClient.addParam(FeedbackFields.PAR_PRODUCT_ID, "" + productId);
		httpClient.addParam(FeedbackFields.PAR_VERSION_CODE, "" + versionCode);
		httpClient.addParam(FeedbackFields.PAR_VERSION_NAME, versionName);
		httpClient.addParam(FeedbackFields.PAR_SMS_CODE, smsCode);
		if (qplayNick != null) {
			httpClient.addParam(FeedbackFields.PAR_QPLAY_NICK, qplayNick);
		}
		if (sngId != null) {
			httpClient.addParam(FeedbackFields.PAR_SNG_ID, sngId);
		}
		if (phoneNumber != null) {
			httpClient.addParam(FeedbackFields.PAR_PHONE_NUMBER, phoneNumber);
		}
		httpClient.addParam(FeedbackFields.PAR_CONTENT, content);
		
		mType = FeedbackFields.TYPE_SEND_FEEDBACK;
		execute();
	}
	
	/**
	 * This function performs the process to receive a result from the server specified by the url
	 */
	public void execute() {
		// Each call starts a new task, which sends whatever parameters the client holds when it
		// runs.
		new RequestTask().execute();
	}
	
	private class RequestTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... arg0) {
			String result = null;
			try {
				// Any exception leaves the result null, and onReceive reports that as a connection
				// error.
				result = httpClient.request(CustomHttpClient.RequestMethod.POST);
			} 
			
			catch (Exception e) {
				e.printStackTrace();		
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			FeedbackAdapter.this.onReceive(result);
		}
	}
	
	/**
	 * The function that is called when the result from the request are available
	 * @param result The result of the request
	 */
	public void onReceive(String result) {
		if (result == null) {
			mHandler.sendEmptyMessage(FeedbackFields.CODE_CONNECTION_ERROR);
			return;
		}
		
		// Split the result using |
		String data[] = result.split("\\|");
		if (FeedbackFields.RESULT_SUCCESS.equals(data[0])) {
			Message msg = mHandler.obtainMessage(FeedbackFields.CODE_SUCCESS, result);
			mHandler.sendMessage(msg);
		} else {
			Message msg = mHandler.obtainMessage(FeedbackFields.CODE_FAILURE, result);
			mHandler.sendMessage(msg);
		}
			
	}
	
	/**
	 * The no-argument constructor binds the handler to the looper of the thread that creates the
	 * adapter, so listener calls run on that thread. Each call carries mType and, except for a
	 * connection error, the raw response.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FeedbackFields.CODE_FAILURE:
					if (eventListener != null) {
						eventListener.onReceiveFailure(mType, FeedbackFields.CODE_FAILURE, (String) msg.obj);
					}
					break;
				case FeedbackFields.CODE_SUCCESS:
					if (eventListener != null) {
						eventListener.onReceiveSuccess(mType, FeedbackFields.CODE_SUCCESS, (String) msg.obj);
					}
					break;
					
				case FeedbackFields.CODE_CONNECTION_ERROR:
					if (eventListener != null) {
						eventListener.onReceiveFailure(mType, FeedbackFields.CODE_CONNECTION_ERROR, null);
					}
					break;
			}
		}
	};
}
