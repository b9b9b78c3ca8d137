/*
 * Sends a scratch card's issuer, code and serial to a payment gateway as a GET request on a
 * background thread, and reports the reply through IScratchEvent on the thread that built the
 * client. scratchShowLoading stores the card fields, resets the result fields and starts run().
 * run() goes through request, execute and executeRequest to fill response, then splits the reply
 * into code, message and money. Code "01" leads to message 0 and onScratchSuccess. Any other code,
 * or any exception, leads to message 1 and onScratchFailure with a mapped CODE_ constant.
 */
package vn.calridor.util.scratch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RestClient implements Runnable {
	private static final String URL = "http://card.paygate.example:8080/PayGateURL/";
	private static final String USERNAME = "android";
	private static final String PASSWORD = "YOUR_PASSWORD";

	public static final String ISSUER_VINA = "VINA";
	public static final String ISSUER_MOBI = "MOBI";
	public static final String ISSUER_VIETTEL = "VT";
	
	public static final String PAR_ISSUER = "iss";
	public static final String PAR_CARD_CODE = "code";
	public static final String PAR_CARD_SERIAL = "serial";
	public static final String PAR_DESCRIPTION = "des";
	public static final String PAR_USERNAME = "user";
	public static final String PAR_PASSWORD = "pass";

	private static final String[] PROVIDER = { ISSUER_VINA, ISSUER_MOBI,
			ISSUER_VIETTEL };

	/**
	 * Query or form pairs and request headers, filled by addParam and addHeader and applied by
	 * execute; request clears params before each call, but headers persist.
	 */
	private ArrayList<NameValuePair> params;
	private ArrayList<NameValuePair> headers;
	private ProgressDialog mProgressDialog;
	private Handler hRefresh;
	private String msgWaiting;
	private Context mContext;

	private String response;
	private IScratchEvent mEvent;
	private Exception mException;
	private int responseCode;

	private String mIssuer;
	private String mScratchCode;
	private String mScratchSerial;
	private String mDescription;
	private String mResultString;
	private String mResultCode;
	private String mResultMessage;
	private String mResultMoney;
	private int mItemCode;

	/**
	 * Same numbering as ConfigClient, 0 to 7 in order, so CODE_ERROR_NOT_EXISTS_CODE is 5 and
	 * CODE_ERROR_ALREADY_USED is 6.
	 */
	public static final int CODE_ERROR_UNKNOW = 0;
	public static final int CODE_SUCCESS = CODE_ERROR_UNKNOW + 1;
	public static final int CODE_ERROR_SERVER_UNKNOW = CODE_SUCCESS + 1;
	public static final int CODE_ERROR_NETWORK_CONNECTION = CODE_ERROR_SERVER_UNKNOW + 1;
	public static final int CODE_ERROR_SEND_REQUEST = CODE_ERROR_NETWORK_CONNECTION + 1;
	public static final int CODE_ERROR_NOT_EXISTS_CODE = CODE_ERROR_SEND_REQUEST + 1;
	public static final int CODE_ERROR_ALREADY_USED = CODE_ERROR_NOT_EXISTS_CODE + 1;
	public static final int CODE_ERROR_SYNTAX = CODE_ERROR_ALREADY_USED + 1;

	public enum RequestMethod {
		POST, GET
	}

	public String getResponse() {
		return response;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setScratchEvent(IScratchEvent scratchEvent) {
		this.mEvent = scratchEvent;
	}

	public IScratchEvent getScratchEvent() {
		return mEvent;
	}

	public RestClient(Context context, IScratchEvent event, String strWaiting) {
		mContext = context;
		mEvent = event;
		msgWaiting = strWaiting;
		params = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
		initProgressDialog();
		initHandler();
	}

	public void initHandler() {
		// Bound to the Looper of the thread running this method, so the client must be built on a
		// thread that has a Looper, and both callbacks arrive there.
		hRefresh = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					releaseProgressDialog();
					if (mEvent != null) {
						// The money text is parsed here, outside run()'s try block, so it must be
						// a plain integer string: "50000" becomes 50000. The message argument is
						// the gateway's result code, not its message text.
						mEvent.onScratchSuccess(RestClient.this,
								Integer.parseInt(mResultMoney), CODE_SUCCESS,
								mResultCode);
					}
					break;
				case 1:
					releaseProgressDialog();
					int resultCode = CODE_ERROR_UNKNOW;
					if (mException != null) {
						// Exceptions take priority over gateway codes, and UnknownHostException is
						// tested before its superclass IOException. Without an exception, code
						// "010" maps to CODE_ERROR_ALREADY_USED (6) and "00" to
						// CODE_ERROR_NOT_EXISTS_CODE (5); anything else stays CODE_ERROR_UNKNOW
						// (0).
						if (mException instanceof UnknownHostException) {
							resultCode = CODE_ERROR_SERVER_UNKNOW;
						} else if (mException instanceof IOException) {
							resultCode = CODE_ERROR_NETWORK_CONNECTION;
						} else {
							resultCode = CODE_ERROR_UNKNOW;
							mResultMessage = mException.toString();
						}
					} else {
						if ("010".equals(mResultCode)) {
							resultCode = CODE_ERROR_ALREADY_USED;
						} else if ("00".equals(mResultCode)) {
							resultCode = CODE_ERROR_NOT_EXISTS_CODE;
						}
					}
					if (mEvent != null) {
						if (mEvent != null) {
							// Failures always report 0 money, along with the gateway message or
							// the exception text.
							mEvent.onScratchFailure(RestClient.this, 0,
									resultCode, mResultMessage);
						}
					}
					break;
				}
			}
		};
	}

	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public void clearParam() {
		this.params.clear();
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	public void clearHeader() {
		headers.clear();
	}

	/**
	 * GET sends the params in the query string and POST sends them as a UTF-8 form body. Both add
	 * every stored header and leave the status and body in responseCode and response.
	 */
	public void execute(RequestMethod method) throws Exception {
		switch (method) {
		case GET: {
			// add parameters
			String combinedParams = "";
			if (!params.isEmpty()) {
				combinedParams += "?";
				for (NameValuePair p : params) {
					String paramString = p.getName() + "="
							+ URLEncoder.encode(p.getValue(), "UTF-8");
					// A length of 1 means only "?" has been written, so the first pair goes in
					// without '&': iss=VINA then code=123 gives "?iss=VINA&code=123". Values are
					// URL-encoded; names are not.
					if (combinedParams.length() > 1) {
						combinedParams += "&" + paramString;
					} else {
						combinedParams += paramString;
					}
				}
			}

			HttpGet request = new HttpGet(URL + combinedParams);

			// add headers
			for (NameValuePair h : headers) {
				request.addHeader(h.getName(), h.getValue());
			}

			executeRequest(request, URL);
			break;
		}
		case POST: {
			HttpPost request = new HttpPost(URL);

			// add headers
			for (NameValuePair h : headers) {
				request.addHeader(h.getName(), h.getValue());
			}

			if (!params.isEmpty()) {
				request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}

			executeRequest(request, URL);
			break;
		}
		}
	}

	private void executeRequest(HttpUriRequest request, String url)
			throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpResponse httpResponse;
		InputStream instream = null;

		try {
			// get response object
			httpResponse = client.execute(request);

			// get response code
			responseCode = httpResponse.getStatusLine().getStatusCode();

			// Pull content stream from response
			HttpEntity entity = httpResponse.getEntity();
			// With no entity, response is not updated and keeps whatever an earlier call stored.
			if (entity != null) {
				instream = entity.getContent();
				response = convertStreamToString(instream);
			}

		} catch (Exception e) {
			throw e;
		} finally {
			if (client != null) {
				// When httpClient instance is no longer needed,
				// shut down the connection manager to ensure
				// immediate deallocation of all system resources
				client.getConnectionManager().shutdown();
			}

			if (instream != null) {
				instream.close();
				instream = null;
			}
		}
	}

	/**
	 * Reads line by line and appends '\n' after each line, so any line ending becomes '\n' and
	 * non-empty text always ends with one, which request() trims. The reader uses the platform
	 * default charset and closes the stream itself.
	 */
	private static String convertStreamToString(InputStream is) throws IOException {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	protected void releaseProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	protected void initProgressDialog() {
		releaseProgressDialog();
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(null);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(msgWaiting);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						&& event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
	}

	// GET URL?iss=XX&code=XXXXXXXXXXXXX&des=XXXXX&user=XXXX&pass=XXXXX&serial=XXX
	public String request(String issuer, String code, String serial,
			String description) throws Exception {
		// Params are cleared first so repeated calls do not pile up pairs. They are added in the
		// order iss, code, des, user, pass, serial, which becomes the query order.
		clearParam();
		addParam(PAR_ISSUER, issuer);
		addParam(PAR_CARD_CODE, code);
		addParam(PAR_DESCRIPTION, description);
		addParam(PAR_USERNAME, USERNAME);
		addParam(PAR_PASSWORD, PASSWORD);
		addParam(PAR_CARD_SERIAL, serial);
		execute(RequestMethod.GET);
		// The trim drops the trailing line break from convertStreamToString. If response is still
		// null because no entity ever came back, this throws, and run() reports it as a failure.
		return getResponse().trim();
	}

	public Exception getException() {
		return mException;
	}

	public void scratchShowLoading(String issuer, String description,
			String scratchCode, String scratchSerial, int itemCode) {
		// Ignored while the dialog is showing, so this method runs one scratch request at a time.
		// The result fields are reset so a failed run does not report codes left from an earlier
		// one.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
			mIssuer = issuer;
			mScratchCode = scratchCode;
			mScratchSerial = scratchSerial;
			mResultCode = null;
			mDescription = description;
			mItemCode = itemCode;

			mException = null;
			mResultCode = null;
			mResultString = null;
			mResultMessage = null;
			mResultMoney = null;

			new Thread(this).start();
		}
	}

	@Override
	public void run() {
		// A new thread runs each call, so prepare is called once per thread; results go out
		// through hRefresh.
		Looper.prepare();
		try {
			mResultString = request(mIssuer, mScratchCode, mScratchSerial,
					mDescription);
			// response format: code|message[|money]
			int first = mResultString.indexOf("|", 0);
			mResultCode = mResultString.substring(0, first);

			// Only "01" counts as success. Any other code sends everything after the first '|' as
			// the message: "010|used" gives the message "used" and CODE_ERROR_ALREADY_USED.
			if (!"01".equals(mResultCode)) {
				mResultMessage = mResultString.substring(first + 1).trim();
				hRefresh.sendEmptyMessage(1);
				return;
			}

			// ++first moves past the first pipe. For "01|Success|50000", first becomes 3 and
			// second is 10, so the message is "Success" and the money "50000". A success reply
			// without a second '|' throws here and becomes a failure.
			int second = mResultString.indexOf("|", ++first);
			mResultMessage = mResultString.substring(first, second);

			mResultMessage = mResultMessage.trim();

			first = second + 1;
			mResultMoney = mResultString.substring(first);
			mResultMoney = mResultMoney.trim();

			hRefresh.sendEmptyMessage(0);
		} catch (Exception e) {
			// Any exception, including network errors from executeRequest, is kept for the
			// handler, which maps its type to a result code.
			mException = e;
			hRefresh.sendEmptyMessage(1);
		}
	}

}
