/*
 * Fetches a remote key/value configuration on a background thread and reports the result on the
 * thread that built the client. doConfigShowLoading or doConfigNotShowLoading stores the product
 * and channel ids in fields and starts a thread running run(). run() calls doConfig, which posts
 * to URL with the ids substituted and has ConfigXMLHandler fill a fresh ConfigNode. run() then
 * sends message 0 when the node carries no error text, or 1 otherwise. The Handler from
 * initHandler dismisses the progress dialog and invokes the IConfigEvent, reading the mConfigNode
 * and mException that the worker set before sending its message.
 */
package vn.calridor.util.remoteconfig;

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

public class ConfigClient implements Runnable {
	/**
	 * Get config via XMl
	 * <result><config><key>VERSION_CODE</key><value>2</value></config><config><key>MARKET_LINK</key><value>httpssssssssssssssssssssssss</value></config><config><key>VERSION_UPDATE_FORCE</key><value>1</value></config><ERROR></ERROR></result>
	 */
	private static final String URL = "http://xml.config.example/product/list-config/product_id/<product_id>/chid/<channel_id>";
	private ProgressDialog mProgressDialog;
	private Handler hRefresh;
	private String msgWaiting;
	private Context mContext;

	private IConfigEvent mEvent;
	private ConfigNode mConfigNode;
	private Exception mException;
	private String mstrErrorCode;
	private String mstrProductID;
	private String mstrChannelID;

	/**
	 * Result codes run from 0 to 7 in declaration order, each one more than the previous, so
	 * CODE_SUCCESS is 1 and CODE_ERROR_SYNTAX is 7.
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

	public ConfigClient(Context context, IConfigEvent event, String strWaiting) {
		mContext = context;
		mEvent = event;
		msgWaiting = strWaiting;
		initProgressDialog();
		initHandler();
	}

	public void setConfigEvent(IConfigEvent configEvent) {
		mEvent = configEvent;
	}

	public IConfigEvent getConfigEvent() {
		return mEvent;
	}

	public void initHandler() {
		// The no-argument Handler binds to the Looper of the thread running this method. The
		// constructor must therefore run on a thread that has a Looper, normally the UI thread,
		// and callbacks are delivered there.
		hRefresh = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					releaseProgressDialog();
					if (mEvent != null) {
						mEvent.onConfigSuccess(ConfigClient.this, mConfigNode, mConfigNode.mstrResponseMsg);
					}
					break;
				case 1:
					releaseProgressDialog();
					int resultCode = CODE_ERROR_UNKNOW;
					if (mException != null) {
						// UnknownHostException is tested before IOException because it is a
						// subclass; in the other order an unknown host would be reported as
						// CODE_ERROR_NETWORK_CONNECTION. With no exception, meaning the reply had
						// an ERROR element, the code stays CODE_ERROR_UNKNOW.
						if (mException instanceof UnknownHostException) {
							resultCode = CODE_ERROR_SERVER_UNKNOW;
						} else if (mException instanceof IOException) {
							resultCode = CODE_ERROR_NETWORK_CONNECTION;
						} else {
							resultCode = CODE_ERROR_UNKNOW;
							// mConfigNode is not null here because doConfig assigns it before
							// making any request, so the exception text can be stored on it for
							// the callback.
							mConfigNode.mstrResponseMsg = mException.toString();
						}
					}
					if (mEvent != null) {
						if (mEvent != null) {
							mEvent.onConfigSuccess(ConfigClient.this, mConfigNode, mConfigNode.mstrResponseMsg);
						}
					}
					break;
				}
			}
		};
	}

	protected void releaseProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	protected void initProgressDialog() {
		releaseProgressDialog();
		mProgressDialog = new ProgressDialog(mContext);
		// Not cancellable, so back presses and outside touches do not hide it while the worker
		// runs.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(null);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(msgWaiting);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes only the first Search key press; returning false for other keys and for
				// repeats lets the dialog handle them normally.
				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
	}

	public Exception getException() {
		return mException;
	}

	/**
	 * Runs on the worker thread. Each call resets the node and error state and uses its own
	 * HttpClient. Any failure, such as a null id reaching String.replace or a bad number in the
	 * reply, becomes a false result with mException set.
	 */
	private boolean doConfig(String strProductID, String channelID) {
		mConfigNode = new ConfigNode();
		mstrErrorCode = null;
		mException = null;

		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = null;
		HttpPost httpPost;
		String strUrl;
		// use POST method
		try {
			strUrl = URL;
			strUrl = strUrl.replace("<product_id>", strProductID);
			strUrl = strUrl.replace("<channel_id>", channelID);
			httpPost = new HttpPost(strUrl);
			httpResponse = httpClient.execute(httpPost);

			return processResponse(httpResponse);
		} catch (Exception exp) {
			mException = exp;
			return false;
		} finally {
			// The connection manager is shut down on every path because the client is not reused.
			httpClient.getConnectionManager().closeExpiredConnections();
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Any ERROR element, even an empty one, leaves mstrError non-null, because an empty element
	 * yields an empty string. So true means the reply had no ERROR element at all.
	 */
	private boolean processResponse(HttpResponse resp) throws IllegalStateException, IOException, SAXException {
		ConfigXMLHandler configXMLHandler = new ConfigXMLHandler();
		if (mConfigNode != null) {
			mConfigNode = new ConfigNode();
		}
		configXMLHandler.setConfigNode(mConfigNode);
		Xml.parse(resp.getEntity().getContent(), Xml.Encoding.UTF_8, configXMLHandler);
		if (mConfigNode.mstrError == null)
			return true;
		else
			return false;
	}

	public void doConfigShowLoading(String strProductID, String strChannelID) {
		// Requires the dialog to exist and not be showing, so a call made while a loading request
		// is in progress is ignored.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
			mstrProductID = strProductID;
			mstrChannelID = strChannelID;
			new Thread(this).start();
		}
	}

	public void doConfigNotShowLoading(String strProductID, String strChannelID) {
		// There is no guard here: each call starts another thread, and overlapping runs share the
		// id, node and exception fields.
		mstrProductID = strProductID;
		mstrChannelID = strChannelID;
		new Thread(this).start();
	}

	@Override
	public void run() {
		// Each run uses a new thread, so prepare is called once per thread, as Looper requires;
		// results leave through hRefresh, not through this Looper.
		Looper.prepare();
		if (doConfig(mstrProductID, mstrChannelID))
			hRefresh.sendEmptyMessage(0);
		else
			hRefresh.sendEmptyMessage(1);
	}

	public ConfigNode getConfigNode() {
		return mConfigNode;
	}

}
