/*
 * Keeps the player's high-score identity (client code and name, persisted through
 * CalridorPreferenceManager), the current score and a product ID, and exchanges them with the
 * server through HighScoreClient's static calls. The post and fetch methods obtain a client code
 * on demand, store it, and cache the top ten and position results for the getters.
 * showHighscoreDialog starts a worker thread that runs fetchTopTen then fetchPosition, keeps any
 * failure in mException, and signals mHandlerShowScore. The handler then closes the progress
 * dialog and builds the rank message from the position array.
 */
package vn.calridor.util.highscore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import vn.calridor.util.core;
import vn.calridor.util.network.NetworkUtil;
import vn.calridor.util.security.InvalidChecksumException;
import vn.calridor.util.security.CalridorPreferenceManager;

public class HighScoreUserInfo {
	private Context mContext;

	/**
	 * Loaded from preferences at construction; null means no stored value or one that failed its
	 * checksum.
	 */
	private String mstrUserName = null;
	private String mstrUserCode = null;
	/**
	 * Kept as text whichever setScore overload is used; null stops postScore from sending.
	 */
	private String mstrScore = null;
    private String mstrProductID = null;
    private CalridorPreferenceManager prepference;

    private ArrayList<HighScoreNode> marrTopTen = null;
    /**
     * Read by showHighscore as exactly three slots, with index 1 the player's own entry and
     * indexes 0 and 2 optional neighbours.
     */
    private HighScoreNode[] marrPosition = null;

	private ProgressDialog mProgressDialog;
	private DialogInterface.OnClickListener mListener = null;
	/**
	 * The '$' is copied as a literal prefix and digits are grouped in threes, so 1234567 becomes
	 * "$1,234,567".
	 */
	private NumberFormat formatter = new DecimalFormat("$###,###");
	/**
	 * Written on the loader thread and read in the handler; null after loading means success.
	 */
	private Exception mException;

	/**
	 * prepareUserInfo must run first, since it creates the preference store that setUserName and
	 * fetchClientCode write to.
	 */
	public HighScoreUserInfo(Context ctx, String strProductID) {
        mContext = ctx;
        prepareUserInfo();
        setProductID(strProductID);
	}

    public HighScoreUserInfo(Context ctx) {
        mContext = ctx;
        prepareUserInfo();
        setProductID(core.param.getItemProductID());
    }

    /**
     * A checksum failure is treated the same as a missing value, so the code or name falls back to
     * null and a new client code will be fetched later.
     */
    private void prepareUserInfo() {
        prepference = new CalridorPreferenceManager(mContext, "vn.calridor.util.highscore", "HighScore", 1);
        try {
            mstrUserCode = prepference.getStringValue("ClientCode",null);
        } catch (InvalidChecksumException e) {
            mstrUserCode = null;
        }
        try {
            mstrUserName = prepference.getStringValue("ClientName",null);
        } catch (InvalidChecksumException e) {
            mstrUserName = null;
        }
    }

    /**
     * Stores the decimal text, e.g. 1500 becomes "1500".
     */
    public void setScore(int score) {
		mstrScore = score + "";
	}
	
    public void setScore(long score) {
        mstrScore = score + "";
    }

    public void setScore(String score) {
        mstrScore = score;
    }
    
    public void setProductID(String productID) {
        mstrProductID =  productID;
    }
	
	public void setUserName(String strUserName) {
		mstrUserName = strUserName;
        prepference.saveValue("ClientName", mstrUserName);
	}
	
	public String getClientCode() {
		return mstrUserCode;
	}
    public String getUserName() {
        // Never returns null; an unset name comes back as "".
        return (mstrUserName == null) ? "" : mstrUserName;
    }

    /**
     * Makes a network request only when no code is held, and saves the result so later instances
     * read it from preferences. If the request throws, the field stays null and nothing is saved.
     */
    public void fetchClientCode() throws Exception {
		if (mstrUserCode != null)
            return;
		
		mstrUserCode = HighScoreClient.doGetClientCode();
        prepference.saveValue("ClientCode", mstrUserCode);
	}
	
    /**
     * Clearing the field first forces fetchClientCode past its early return, replacing the stored
     * code with a new one.
     */
    public void resetClientCode() throws Exception {
        mstrUserCode = null;
        fetchClientCode();
    }
	public void postScore() throws Exception {
		// Without a score or product ID the call returns silently and sends nothing.
		if (mstrScore == null || mstrProductID == null)
			return;
		
		if (mstrUserCode == null) {
			fetchClientCode();
		}

		HighScoreClient.doPostScore(mstrUserCode, mstrScore, mstrProductID); 
	}
	
	public void postName() throws Exception {
        if (mstrUserName == null)
			return;
		
		if (mstrUserCode == null) {
			fetchClientCode();
		}
		
		HighScoreClient.doPostUserName(mstrUserCode, mstrUserName);
	}
	
	public ArrayList<HighScoreNode> fetchTopTen() throws Exception {
	    // Returns null without touching the cache when no product ID is set.
	    if(mstrProductID == null)
	        return null;
	    marrTopTen = HighScoreClient.getTopTen(mstrProductID);
		return marrTopTen; 
	}
	
    public HighScoreNode[] fetchPosition() throws Exception {
        if(mstrProductID == null)
            return null;
        // Without a client code this call only obtains one and returns null, leaving marrPosition
        // unchanged, so the position arrives on a later call.
        if(mstrUserCode == null){
            fetchClientCode();
            return null;
        }
        marrPosition = HighScoreClient.getPosition(mstrUserCode, mstrProductID);
        return marrPosition;
    }
    
    /**
     * Returns the result of the last fetchTopTen, or null before any fetch.
     */
    public ArrayList<HighScoreNode> getTopten() {
        return marrTopTen;
    }
    
    public HighScoreNode[] getPosition() {
        return marrPosition;
    }

	protected void initProgressDialog() {
		// Releasing first ensures only one progress dialog is held at a time.
		releaseProgressDialog();

		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(null);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Vui lòng đợi...");
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Swallow the search key while the dialog is shown
				if ((keyCode == KeyEvent.KEYCODE_SEARCH) &&
					(event.getRepeatCount() == 0)) {
					// Returning true consumes the key, so the dialog stays up.
					return true;
				} else {
					return false;
				}
			}
		});
	}

    protected void releaseProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Dropping the reference lets the next initProgressDialog start from a fresh dialog.
            mProgressDialog = null;
        }
    }

    private Thread createThreadLoadHighscore() {
        return new Thread(new Runnable() {
            public void run() {
                loadHighScore();
                // Signals the handler whether or not loading failed, so the progress dialog is
                // always closed and either an error or the rank is shown.
                mHandlerShowScore.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Stops at the first exception, so a failed top-ten request also skips the position request.
     */
    private void loadHighScore() {
        try {
            fetchTopTen();
        } catch (Exception exp) {
            mException = exp;
            return;
        }

        try {   
            fetchPosition();
        } catch (Exception exp) {
            mException = exp;
            return;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread creating this object, so
     * handleMessage runs there, normally the UI thread.
     */
    private Handler mHandlerShowScore = new Handler() {
        public void handleMessage(Message msg) {
            releaseProgressDialog();
            showHighscore(mListener);
        }
    };

    public void showHighscoreDialog(){
        showHighscoreDialog(null);
    }
    
    public void showHighscoreDialog(DialogInterface.OnClickListener listener){
        // Stored so the asynchronous handler can attach it to the final OK button.
        mListener = listener;
        if (NetworkUtil.haveInternet(mContext) == false) {
            AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);
            alertBox.setNegativeButton("OK", null);
            alertBox.setMessage("Bạn phải có kết nối Internet (Wifi/3G/GPRS) mở sử dụng được tính năng này!");
            alertBox.show();
            return;
        }
        String strClientCode = getClientCode();
        // An empty code is rejected the same as a null one.
        if (strClientCode == null || strClientCode.equals("")) {
            AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);
            alertBox.setMessage("Bạn phải chơi và ghi điểm mới sử dụng được tính năng này!");
            alertBox.setPositiveButton("OK", null);
            alertBox.show();
        } else {
            // Clears a failure from an earlier run so it is not shown again.
            mException = null;

            createThreadLoadHighscore().start();
            
            initProgressDialog();
            mProgressDialog.show();
        }
    }
    
    /**
     * On failure only the exception message is shown and the listener is not attached.
     */
    private void showHighscore(DialogInterface.OnClickListener listen){
        if (mException != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(mException.getMessage());
            builder.setPositiveButton("OK", null);
            builder.show();
            return;
        }
        HighScoreNode[] highScoreList = getPosition();

        if (highScoreList == null)
            return;
        // Fewer than three slots, a null array, or a null own entry means no dialog appears and
        // the listener is never invoked.
        if (highScoreList.length < 3)
            return;
        if (highScoreList[1] == null)
            return;
        // strUserScore must parse as a long; for example "250000" shows as "$250,000".
        String strHighScoreMsg = "Với "
                + formatter.format(Long.parseLong(highScoreList[1].strUserScore))
                + " điểm,\nbạn đứng thứ " + highScoreList[1].intPosition;
        if (highScoreList[0] != null) {
            strHighScoreMsg = strHighScoreMsg
                    + "\n\nĐối thủ trên bạn: "
                    + formatter.format(Long
                            .parseLong(highScoreList[0].strUserScore))
                    + " điểm";
        }
        // Each neighbour line is appended only when its slot is non-null.
        if (highScoreList[2] != null) {
            strHighScoreMsg = strHighScoreMsg
                    + "\n\nĐối thủ dưới bạn:\n"
                    + formatter.format(Long
                            .parseLong(highScoreList[2].strUserScore))
                    + " điểm";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(strHighScoreMsg);
        builder.setPositiveButton("OK",listen);
        builder.show();
    }

}
