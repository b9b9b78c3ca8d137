/*
 * Redeems a coupon code for a product by posting to a fixed HTTP endpoint on a background thread,
 * parsing the XML reply into a CouponNode and reporting the outcome to an ICouponListener. A
 * caller starts a request through one of the two doCoupon entry points, which store the code and
 * product ID in fields and start a new thread running run(). That thread performs the request and
 * signals a Handler created in the constructor, which dismisses the progress dialog and calls the
 * listener. The worker and the handler share mCouponNode and mException, so the handler reads
 * whatever the last request left there.
 */
package vn.calridor.util.coupon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;
import android.view.KeyEvent;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.SAXException;

public class CouponClient implements Runnable {

	public enum RequestMethod {
		POST, GET;
	}

	/**
	 * Result codes passed to the listener; the handler sends 1 on success and chooses 0, 2, 3 or 5
	 * on failure.
	 */
	public static final int               CODE_ERROR_UNKNOW             = 0;
	
	public static final int               CODE_SUCCESS                  = 1;
	
	public static final int               CODE_ERROR_SERVER_UNKNOW      = 2;

	public static final int               CODE_ERROR_NETWORK_CONNECTION = 3;

	public static final int               CODE_ERROR_SEND_REQUEST       = 4;

	public static final int               CODE_ERROR_NOT_EXISTS_CODE    = 5;
	
	public static final int               CODE_ERROR_ALREADY_USED       = 6;
	
	public static final int               CODE_ERROR_SYNTAX             = 7;

	/**
	 * doCoupon fills the bracketed placeholders with the product ID, the upper-cased code and a
	 * fixed channel value of 1.
	 */
	private static final String          URL            = "http://xml.couponhost.example/coupon/index/pid/<product_id>/code/<code>/chid/<channel_id>";


	private Context                     mContext;

	private String                      mstrCode;
	
	private String                      mstrProductID;

	private Handler                     hRefresh;
	
	private Exception                   mException;
	
	private ICouponListener              mEvent;
	
	private String                      msgWaiting;

	private String                      mstrErrorCode;
	
	private ProgressDialog              mProgressDialog;
	
	private CouponNode                   mCouponNode;

	/**
	 * Must run on a thread with a Looper, such as the UI thread, because the no-argument Handler
	 * binds to the Looper of the thread that creates it.
	 */
	public CouponClient(Context context, ICouponListener event, String strWaiting){
		mContext = context;
		mEvent   = event;
		msgWaiting = strWaiting;
		initProgressDialog();
		initHandler();
	}
	
	public void setCouponEvent (ICouponListener couponEvent){
		mEvent = couponEvent;
	}
	
	public ICouponListener getCouponEvent (){
		return mEvent;
	}

	public void initHandler (){
		 // Message 0 means success and 1 means failure; both are handled on the constructing
		 // thread, so listener callbacks may touch views.
		 hRefresh = new Handler() {
        	 public void handleMessage(Message msg) {
				switch (msg.what) {
        		case 0:
        			releaseProgressDialog();
        			if(mEvent != null){
        				// mstrValue must hold a decimal integer; for example "50" is reported as
        				// value 50.
        				mEvent.onCouponSuccess(CouponClient.this, Integer.parseInt(mCouponNode.mstrValue), CODE_SUCCESS, mCouponNode.mstrResponseMsg);
        			}	
        			break;
        		case 1:
        			releaseProgressDialog();
        			int resultCode = CODE_ERROR_UNKNOW;
        			if(mException != null){
        				// UnknownHostException is itself an IOException, so it must be tested
        				// first or it would be reported as code 3 instead of 2.
        				if(mException instanceof UnknownHostException){
        					resultCode = CODE_ERROR_SERVER_UNKNOW;
        				}else if(mException instanceof IOException){
        					resultCode = CODE_ERROR_NETWORK_CONNECTION;
        				}else{
        					resultCode = CODE_ERROR_UNKNOW;
        					mCouponNode.mstrResponseMsg = mException.toString();
        				}
        			}else {
        				// No exception means the server replied with an error, so the result is
        				// code 5 and the server's error text, when present, replaces the message.
        				resultCode = CODE_ERROR_NOT_EXISTS_CODE;
        				if(mCouponNode.mstrError != null){
        					mCouponNode.mstrResponseMsg = mCouponNode.mstrError;
        				}
        			}
        			
        			if(mEvent != null){
        				// On failure the value argument is always CODE_ERROR_UNKNOW (0); the
        				// specific cause is carried in resultCode.
        				mEvent.onCouponFailure(CouponClient.this, CODE_ERROR_UNKNOW, resultCode, mCouponNode.mstrResponseMsg);
        			}
        			break;
        		}
			}
		};
	}
	
	protected void releaseProgressDialog (){
		if(mProgressDialog!= null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		
	}

	protected void initProgressDialog (){
		releaseProgressDialog();
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(null);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(msgWaiting);

		// Swallow the search key so it cannot interrupt the waiting dialog
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the first press is consumed; key repeats fall through to the default
				// handling.
				if(keyCode== KeyEvent.KEYCODE_SEARCH &&   event.getRepeatCount() == 0){
				
					return true;
				}
				return false;
			}
		});
	}
	
	public Exception getException(){
		return mException;
	}
	
	private boolean doCoupon (String strProductID, String code){

		// Fresh node and cleared error state for each request, so the handler does not see results
		// left by an earlier call.
		mCouponNode = new CouponNode ();
		mstrErrorCode = null;
		mException = null;
		HttpClient  httpClient = new DefaultHttpClient();
		try {
				String strUrl =  URL;
				strUrl = strUrl.replace("<product_id>", strProductID);
				strUrl = strUrl.replace("<code>", code.toUpperCase());
				strUrl = strUrl.replace("<channel_id>", "1");
				HttpPost httpPost = new HttpPost(strUrl);
				
				HttpResponse response = null;
				response = httpClient.execute(httpPost);
				return processResponse(response);
		} catch (Exception exp) {
			// Any failure, including a parse error, is kept for the handler instead of
			// propagating, and the method returns false.
			mException = exp;
		} finally {
			// A client is created per request, so its connection manager is shut down here whether
			// the call succeeded or threw.
			httpClient.getConnectionManager().closeExpiredConnections();
			httpClient.getConnectionManager().shutdown();
		}
		return false;
	}
	
	private boolean processResponse(HttpResponse response) throws IllegalStateException, IOException, SAXException {
		CouponXMLHandler handler = new CouponXMLHandler();
		// When called from doCoupon the node is non-null, so the one created there is replaced by
		// another empty node before parsing.
		if(mCouponNode != null){
			mCouponNode = (new CouponNode());
		}
		handler.setCouponNode(mCouponNode);
		//Parse with handler
		Xml.parse(response.getEntity().getContent(), Xml.Encoding.UTF_8, handler);
		// Success is decided solely by whether the parser left mstrError unset.
		if(mCouponNode.mstrError== null){
			return true;
		}
		return false;
	}
	
	public void doCouponShowLoading(String strProductID, String code){
		// A request starts only while the dialog is hidden, so a second call during a visible wait
		// does nothing.
		if(mProgressDialog!= null && !mProgressDialog.isShowing()){
			mProgressDialog.show();
			mstrCode = code;
			mstrProductID = strProductID;
			new Thread(this).start();
		}
	}
	
	public void doCouponNotShowLoading(String strProductID, String code){
			// Starts a request with no dialog and no in-progress check; the listener alone reports
			// the result.
			mstrCode = code;
			mstrProductID = strProductID;
			new Thread(this).start();
	}

	@Override
	public void run() {
		// Each request runs on a new thread, so Looper.prepare is called once per thread, as it
		// requires.
		Looper.prepare();
        	if(doCoupon( mstrProductID, mstrCode)){
        		hRefresh.sendEmptyMessage(0);
        	}else {
        		hRefresh.sendEmptyMessage(1);
        	}
	}

	public CouponNode getCouponNode (){
		return mCouponNode;
	}
}
