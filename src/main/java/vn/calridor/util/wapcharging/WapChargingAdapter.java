package vn.calridor.util.wapcharging;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import vn.calridor.util.httpclient.CustomHttpClient;
import vn.calridor.util.httpclient.HttpEventListener;
import vn.calridor.util.network.NetworkUtil;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;

public class WapChargingAdapter {	

	CustomHttpClient httpClient;  
	HttpEventListener eventListener;
	int mType;
	int tryingTime;
	int mintOption;
	String mstrPhoneNumber;
	private static final int OPTION_DEFAULT = 1; 
	private boolean isProcessing; 
	private Context mContext; 
	
	private static final int MSG_TIMEOUT = 0;
	public void getNumber(Context ctx) {
		mContext  = ctx; 
		httpClient.setUrl(WapChargingFields.URL);
		httpClient.clearParam();  
		String networkProvider =
			NetworkUtil.getNetworkProvider(ctx);
		if (networkProvider != null) { 
			httpClient.addParam(WapChargingFields.PAR_NETWORK, networkProvider); 
		} 
		httpClient.addParam(WapChargingFields.PAR_VERSION, "1");
		mType = WapChargingFields.TYPE_GET_NUMBER;
		execute();
	}
	Handler timeoutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_TIMEOUT:
				isProcessing = false; 
				Message msgs = mHandler.obtainMessage(
						WapChargingFields.CODE_CONNECTION_ERROR, null);  
				mHandler.sendMessage(msgs);
				break;
			}
			
		}
		
	};
	
	public WapChargingAdapter(HttpEventListener eventListener) { 
		this.eventListener = eventListener;
		httpClient =
			new CustomHttpClient(WapChargingFields.URL); 
		mintOption = OPTION_DEFAULT;
		mstrPhoneNumber = null;
		mContext = null;
		isProcessing = true; 
		
	}
	
	public void purchase(Context ctx, String strGameName, int prize,
			String strDescription) { 
		mContext = ctx;
		if (mintOption == OPTION_DEFAULT) {
			httpClient.setUrl(WapChargingFields.PURCHASE_URL);
			mType = WapChargingFields.TYPE_PURCHASE; 
		} else {
			httpClient.setUrl(WapChargingFields.MOBI_URL_1);
			mType = WapChargingFields.TYPE_MOBI_PURCHASE_STEP_1; 
		} 
		
		httpClient.clearParam();
		httpClient.addParam(WapChargingFields.PAR_PRIZE, "" + prize);
		httpClient.addParam(WapChargingFields.PAR_GAME_NAME, strGameName); 
		if (strDescription != null)
			httpClient.addParam(WapChargingFields.PAR_DESCRIPTION, strDescription);
		else
			httpClient.addParam(WapChargingFields.PAR_DESCRIPTION, "");
		
		httpClient.addParam(WapChargingFields.PAR_API_USERNAME,
				"YOUR_API_USERNAME");
		httpClient.addParam(WapChargingFields.PAR_API_PASSWORD,
				"YOUR_API_PASSWORD");
		String networkProvider =
			NetworkUtil.getNetworkProvider(ctx);
		if (networkProvider != null) { 
			httpClient.addParam(WapChargingFields.PAR_NETWORK, networkProvider); 
		}
		
		if (mstrPhoneNumber != null){
			httpClient.addParam(WapChargingFields.PAR_PHONE_NUMBER, mstrPhoneNumber);
		}
		tryingTime = 1;
		execute();
		
	}
	
	public String getPurchaseUrl(Context ctx, String strGameName, int prize,
			String strDescription, String message, String type, int value)
	{

		mContext = ctx;
		if (mintOption == OPTION_DEFAULT) {
			httpClient.setUrl(WapChargingFields.PURCHASE_URL);
			mType = WapChargingFields.TYPE_PURCHASE; 
		} else {
			httpClient.setUrl(WapChargingFields.MOBI_URL_1);
			mType = WapChargingFields.TYPE_MOBI_PURCHASE_STEP_1; 
		}
		
		httpClient.clearParam();
		httpClient.addParam(WapChargingFields.PAR_PRIZE, "" + prize);
		httpClient.addParam(WapChargingFields.PAR_GAME_NAME, strGameName); 
		if (strDescription != null)
			httpClient.addParam(WapChargingFields.PAR_DESCRIPTION, strDescription);
		else
			httpClient.addParam(WapChargingFields.PAR_DESCRIPTION, "");
		
		if (message != null)
			httpClient.addParam(WapChargingFields.PAR_MESSAGE, message);
		else
			httpClient.addParam(WapChargingFields.PAR_MESSAGE, "");
		
		if (type != null)
			httpClient.addParam(WapChargingFields.PAR_TYPE, type);
		else
			httpClient.addParam(WapChargingFields.PAR_TYPE, "");
		
		httpClient.addParam(WapChargingFields.PAR_DEVICE, "android");
		
		httpClient.addParam(WapChargingFields.PAR_VALUE, "" + value);
		
		httpClient.addParam(WapChargingFields.PAR_API_USERNAME,
				"YOUR_API_USERNAME");
		
		httpClient.addParam(WapChargingFields.PAR_API_PASSWORD,
				"YOUR_API_PASSWORD");
		String networkProvider =
			NetworkUtil.getNetworkProvider(ctx);
		if (networkProvider != null) { 
			httpClient.addParam(WapChargingFields.PAR_NETWORK, networkProvider); 
		}

		if (mstrPhoneNumber != null){
			httpClient.addParam(WapChargingFields.PAR_PHONE_NUMBER, mstrPhoneNumber);
		} 
		try { 
			return httpClient.getUrl();
		} catch (Exception e) { 
			return null;
		}
	}

	public void purchaseMobiStep2(String url) {
		httpClient.setUrl(url); 
		httpClient.clearParam(); 
		mType = WapChargingFields.TYPE_MOBI_PURCHASE_STEP_2;
		execute();
	}
	public void purchaseMobiStep3(String html) {
		httpClient.setUrl(WapChargingFields.MOBI_URL_2); 
		httpClient.clearParam(); 
		httpClient.addParam(WapChargingFields.PAR_HTML, html);  
		mType = WapChargingFields.TYPE_MOBI_PURCHASE_STEP_3; 
		execute();
	}

	public void purchaseMobiStep4(String url) { 
		httpClient.setUrl(url); 
		httpClient.clearParam(); 
		mType = WapChargingFields.TYPE_PURCHASE; 
		execute();
	} 
	
	public void execute() {
		isProcessing = true; 
		timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 10000);
		(new RequestTask()).execute();
	}
	private class RequestTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// perform the request
				result = httpClient.request(CustomHttpClient.RequestMethod.GET);
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			if(isProcessing){
				timeoutHandler.removeMessages(MSG_TIMEOUT);
								 
				if (result == null) {
					mHandler.sendEmptyMessage(
							WapChargingFields.CODE_CONNECTION_ERROR);  
				
				} else {
					if (mType == WapChargingFields.TYPE_MOBI_PURCHASE_STEP_2) {
						purchaseMobiStep3(result);
					} else {
						String[] split = result.split("\\|");
						if (WapChargingFields.RESULT_SUCCESS.equals(split[0])) {
							switch (mType) {
							case WapChargingFields.TYPE_GET_NUMBER:
								if (split.length > 1) {
									mstrPhoneNumber = split[1];
									CalridorQplayLoginPreferenceManager prepference = CalridorQplayLoginPreferenceManager.getCalridorPreference(mContext);
									prepference.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_PHONE_NUMBER, mstrPhoneNumber);
								}
								mintOption = OPTION_DEFAULT; 
								if (split.length > 2) {
									try {
										mintOption = Integer.parseInt(split[2]);
									} catch (NumberFormatException ex) {
										mintOption = OPTION_DEFAULT;
									}
								}
								break;
							case WapChargingFields.TYPE_MOBI_PURCHASE_STEP_1:
								purchaseMobiStep2(split[1]);
								return;
							case WapChargingFields.TYPE_MOBI_PURCHASE_STEP_3:
								purchaseMobiStep4(split[1]);
								return;
							}
							 
							Message msg = mHandler
									.obtainMessage(WapChargingFields.CODE_SUCCESS, result);
							mHandler.sendMessage(msg);
						} else if (WapChargingFields.ERROR_CODE_AUTHENTICATION_FAILURE
								.equals(split[0])) {
							// retry once on authentication failure
							if (tryingTime == 1) {
								tryingTime++;
								(new RequestTask()).execute();
							} else {
								Message msg = mHandler.obtainMessage(
										WapChargingFields.CODE_FAILURE, result);
								mHandler.sendMessage(msg);
							}
						} else {
							
							Message msg = mHandler.obtainMessage(
									WapChargingFields.CODE_FAILURE, result);
							mHandler.sendMessage(msg);
						}
					}
				}
			}
			  
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WapChargingFields.CODE_CONNECTION_ERROR:
				if (eventListener != null)
					eventListener.onReceiveFailure(mType, WapChargingFields.CODE_CONNECTION_ERROR,
							null);
				break;
			case WapChargingFields.CODE_FAILURE:
				if (eventListener != null)
					eventListener.onReceiveFailure(mType, WapChargingFields.CODE_FAILURE,
							(String) msg.obj);
				break;
			case WapChargingFields.CODE_SUCCESS:
				if (eventListener != null)
					eventListener.onReceiveSuccess(mType,
							WapChargingFields.CODE_SUCCESS, (String) msg.obj);
				break;
			default: 
				break;
			}

		}
	};

}
