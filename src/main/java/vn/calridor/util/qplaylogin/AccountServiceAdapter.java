/*
 * Sends login and registration requests to a fixed server URL and reports the outcome to an
 * HttpEventListener. login and register each build a fresh CustomHttpClient with their parameters,
 * record the request type in mType, then start a RequestTask. The task runs the GET off the UI
 * thread and, in onPostExecute, classifies the '|'-separated reply by its first field.
 */
package vn.calridor.util.qplaylogin;

import android.os.AsyncTask;

import vn.calridor.util.httpclient.CustomHttpClient;
import vn.calridor.util.httpclient.HttpEventListener;

public class AccountServiceAdapter {	
	int mType;
	int tryingTime;
	CustomHttpClient httpClient;
	HttpEventListener eventListener;
	private class RequestTask extends AsyncTask<String, Void, String>{ 
		/**
		 * Copied when the task is constructed, so a later login or register call that replaces the
		 * outer fields does not change what an in-flight task uses or reports.
		 */
		final int mType = AccountServiceAdapter.this.mType;
		final CustomHttpClient httpClient = AccountServiceAdapter.this.httpClient;
		
		protected String doInBackground(String... uri) {
			// Any exception leaves result null, which onPostExecute reports as
			// CODE_ERROR_NETWORK_CONNECTION.
			String result = null;
			try{
				result = httpClient.request(CustomHttpClient.RequestMethod.GET);
			}catch(Exception e){
				
			}
			return result;
		}
		protected void onPostExecute(String result) {
			if(result == null){
				if(eventListener != null){
					eventListener.onReceiveFailure(mType, Constant.CODE_ERROR_NETWORK_CONNECTION, null);
				}
				return;
			}
			// The bar is escaped because split takes a regex; a reply such as "1|..." counts as
			// success, and the full raw string is handed on either way.
			String[] split = result.split("\\|");
			if(Constant.RESULT_SUCCESS.equals(split[0])){
				if(eventListener != null){
					eventListener.onReceiveSuccess(mType, Constant.CODE_SUCCESS, result);
				}
			}else{
				if(eventListener != null){
					eventListener.onReceiveFailure(mType, Constant.CODE_FAILURE, result);
				}
			}
		}
	}

	public AccountServiceAdapter(HttpEventListener eventListener){
		this.eventListener = eventListener;
	}
	
	public void register(String username, String password, String sex, String phoneNumber){
		httpClient = new CustomHttpClient(Constant.URL);
		httpClient.clearParam();
		httpClient.addParam(Constant.PAR_TYPE, String.valueOf(Constant.TYPE_REGISTER));
		httpClient.addParam(Constant.PAR_USERNAME, username);
		httpClient.addParam(Constant.PAR_PASSWORD, password);
		httpClient.addParam(Constant.PAR_SEX, sex);
		httpClient.addParam(Constant.PAR_COMPANY, Constant.COMPANY_ID);
		if(phoneNumber != null && !phoneNumber.equals(""))
			httpClient.addParam(Constant.PAR_PHONE, phoneNumber);
		this.mType = Constant.TYPE_REGISTER;
		new RequestTask().execute();
	}
	
	public void login(String username, String password){
		httpClient = new CustomHttpClient(Constant.URL);
		httpClient.clearParam();
		httpClient.addParam(Constant.PAR_TYPE, String.valueOf(Constant.TYPE_LOGIN));
		httpClient.addParam(Constant.PAR_USERNAME, username);
		httpClient.addParam(Constant.PAR_PASSWORD, password);
		this.mType = Constant.TYPE_LOGIN;
		new RequestTask().execute();
	}
}
