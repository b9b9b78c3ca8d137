/*
 * Sends a username and password to a fixed HTTP endpoint and reads a pipe-separated reply whose
 * first field is a status code, with "1" meaning success. loginShowLoading shows a non-cancelable
 * progress dialog and starts a new thread running run(); that worker stores the parsed results in
 * fields and posts message 0 (success) or 1 (failure) to hRefresh, which dismisses the dialog and
 * calls the ILoginEvent. loginDirectly makes the same request on the caller's thread and saves
 * name, id and token to preferences on success. Both paths go through request(), which refills the
 * shared param list, calls execute() and reads the body that executeRequest() stores in response.
 */
package vn.calridor.util.qplaylogin;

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

import vn.calridor.util.qplayhighscore.QplayHighScoreClient;
import vn.calridor.util.security.SecurityHighscoreManager;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;

public class QplayLoginRestClient implements Runnable {
   
    /**
     * Every request goes to this address; the url argument passed to executeRequest does not
     * change it.
     */
    private static final String URL = "http://auth-service.example/checkdb";
    /**
     * Sent as the type parameter of every login request built by request().
     */
    private static final String TYPE = "1";
    
    public static final String PAR_TYPE = "type";
    public static final String PAR_USERNAME = "username";
    public static final String PAR_PASSWORD = "password";
    
    /**
     * Result codes passed to ILoginEvent callbacks: 1 on success, 0 when the server answers status
     * "0", 2 and 3 for network exceptions, and -1 for anything else.
     */
    public static final int CODE_ERROR_UNKNOW = -1;
    public static final int CODE_FAILURE = 0;
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_ERROR_SERVER_UNKNOW = 2;
    public static final int CODE_ERROR_NETWORK_CONNECTION = 3;

    
    /**
     * Cleared and refilled by request() on each login; GET turns these into a query string and
     * POST into a form body.
     */
    private ArrayList<NameValuePair> params;
    private ArrayList<NameValuePair> headers;
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private Handler hRefresh;
    /**
     * Set only by run() when the request throws; the handler uses its type to choose the failure
     * code, and null means the server replied with a non-"1" status.
     */
    private Exception mException;
    private String msgWaiting;
    /**
     * HTTP status of the last request; the login paths never check it and rely only on the reply
     * text.
     */
    private int responseCode;
    private ILoginEvent mEvent;
    /**
     * Body of the last request with a newline after each line; it keeps its previous value when a
     * response has no entity.
     */
    private String response;
    private String mUsername, mPassword, mDescription;
    
    // preference
    CalridorQplayLoginPreferenceManager preferenceManager;
    
    public String getResponse() {
        return response;
    }
    
    public int getResponseCode() {
        return responseCode;
    }
    
    public void setScratchEvent(ILoginEvent scratchEvent){
        mEvent = scratchEvent;
    }
    
    public ILoginEvent getScratchEvent(){
        return mEvent;
    }
    
    public static enum RequestMethod {
        POST, GET
    }
    
    /**
     * The dialog and the Handler are created here, so this must run on a thread with a Looper,
     * normally the UI thread; login callbacks later run on that same thread.
     */
    public QplayLoginRestClient(Context context, ILoginEvent event, String strWaiting){
        mContext = context;
        mEvent = event;
        msgWaiting = strWaiting;
        preferenceManager = CalridorQplayLoginPreferenceManager.getCalridorPreference(mContext);
        params = new ArrayList<NameValuePair>();
        headers = new ArrayList<NameValuePair>();
        
        initProgressDialog();
        initHandler();
    }
    
    public void initHandler() {
        // A Handler made with no arguments is bound to the Looper of the constructing thread,
        // which is how results from the worker thread reach the UI thread.
        hRefresh = new Handler(){
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Posted by run() after a "1" status; mResultMessage is still null here
                    // because loginShowLoading reset it and the success path never sets it.
                    case 0:
                        releaseProgressDialog();
                        
                        if(null != mEvent){
                            mEvent.onLoginSuccess(QplayLoginRestClient.this, mResultID, mResultToken, CODE_SUCCESS, mResultMessage, null);
                        }
                        break;

                    // Failure: UnknownHostException is tested before IOException because it is a
                    // subclass of it. With no exception, status "0" gives CODE_FAILURE and any
                    // other status stays -1; for example, a reply "2|x" reports CODE_ERROR_UNKNOW.
                    case 1:
                        releaseProgressDialog();
                        int codeRet = CODE_ERROR_UNKNOW;
                        if(null != mException){
                            if(mException instanceof UnknownHostException){
                                codeRet = CODE_ERROR_SERVER_UNKNOW; // khong co mang hoac sai dia chi website
                            }else if(mException instanceof IOException){
                                codeRet = CODE_ERROR_NETWORK_CONNECTION; // khong co mang
                            }else{
                                codeRet = CODE_ERROR_UNKNOW; // loi khong xac dinh
                                // The only place a failure message gets text; for network errors
                                // and server statuses it stays null.
                                mResultMessage = mException.toString();
                            }
                        }else{
                            if("0".equals(mResultCode)){
                                codeRet = CODE_FAILURE;   // request den server, nhan ve status = 0
                            }
                        }
                        
                        if(null != mEvent){
                            // No id or token exist on failure, so empty strings are passed in
                            // their place.
                            mEvent.onLoginFailure(QplayLoginRestClient.this, "",
                                "", codeRet, mResultMessage, mException);
                        }
                        break;
                }
            }
        };
    }
    
    public void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }
    
    public void clearParam(){
        params.clear();
    }
    
    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }
    
    public void clearHeader(){
        headers.clear();
    }
    
    public void execute(RequestMethod method)
            throws Exception {
        switch (method) {
            case GET: {
                // add parameters
                String combinedParams = "";
                // The prefix "?" has length 1, so the first pair is appended without "&". For
                // example, type=1 and username "a b" give "?type=1&username=a+b"; only values are
                // encoded, not names.
                if (!params.isEmpty()) {
                    combinedParams += "?";
                    for (NameValuePair p : params) {
                        String paramString = p.getName() + "="
                                + URLEncoder.encode(p.getValue(), "UTF-8");
                        if (combinedParams.length() > 1) {
                            combinedParams += "&" + paramString;
                        } else {
                            combinedParams += paramString;
                        }
                    }
                }

                HttpGet request = new HttpGet(URL + combinedParams);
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
                    // With no params the POST is sent with no body.
                    request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                }
                executeRequest(request, URL);
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * A new DefaultHttpClient is made for each call and shut down in finally, so no connection is
     * reused between logins.
     */
    private void executeRequest(HttpUriRequest request, String url)
            throws Exception {
        HttpClient client = new DefaultHttpClient();
        HttpResponse httpResponse;
        InputStream instream = null;
        try {
            httpResponse = client.execute(request);
            // The status is recorded before the body is read, so it is set even if reading the
            // body then fails.
            responseCode = httpResponse.getStatusLine().getStatusCode();

            HttpEntity entity = httpResponse.getEntity();

            if (entity != null) {
                instream = entity.getContent();
                response = convertStreamToString(instream);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (client != null) {
                // Shutting down the connection manager releases the connection, whether the
                // request succeeded or threw.
                client.getConnectionManager().shutdown();
            }
            
            if(null != instream){
                instream.close();
                instream = null;
            }
        }
    }
    
    /**
     * Reads the stream line by line with the platform default charset and appends "\n" after every
     * line, so non-empty output always ends in a newline, which request() trims.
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
            throw e;
        } finally {
            try {
                // The stream is closed here, and executeRequest closes it again in its finally
                // block.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    
    /**
     * Only hides the dialog; the same instance stays in mProgressDialog and is shown again by the
     * next loginShowLoading.
     */
    protected void releaseProgressDialog(){
        if(null != mProgressDialog){
            if(mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
        }
    }
    
    protected void initProgressDialog(){
        
        releaseProgressDialog();
        
        mProgressDialog = new ProgressDialog(mContext);
        // The user cannot dismiss the dialog; only the handler closes it once a result arrives.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle(null);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(msgWaiting);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                
                // Consumes the first press of the search key so it is not handled further while
                // loading; every other key passes through.
                if(KeyEvent.KEYCODE_SEARCH == keyCode &&
                    event.getRepeatCount() == 0)
                    return true;
                return false;
            }
        });
    }
    
    /**
     * Replaces any earlier params with exactly type, username and password, then sends a GET and
     * returns the body.
     */
    public String request(String username, String password, String description) throws Exception {

        clearParam();
        addParam(PAR_TYPE, TYPE);
        addParam(PAR_USERNAME, username);
        addParam(PAR_PASSWORD, password);
        
        execute(RequestMethod.GET);
        // trim() removes the trailing newline added by convertStreamToString, so a one-line reply
        // "1|..." splits cleanly.
        return getResponse().trim();
    }
    
    public Exception getException(){
        return mException;
    }
    
    /**
     * Starts a login only when the dialog is not already showing, so a second call during a login
     * is ignored; all result fields are reset first so stale values from an earlier login are not
     * reported.
     */
    public void loginShowLoading(String username, String password, String description){
        
        if(null != mProgressDialog){
            if(!mProgressDialog.isShowing()){
                mProgressDialog.show();
                
                clearParam();
                
                mUsername = username;
                mPassword = password;
                mDescription = description;
                mException = null;
                mResultCode = null;
                mResultString = null;
                
                mResultID = null;
                mResultToken = null;
                mResultMessage = null;
                
                Thread thread = new Thread(this);
                thread.start();
            }
        }
        
    }
    
    /**
     * Written by the worker thread and read by the handler after a message is posted;
     * loginDirectly writes them too.
     */
    private String mResultCode, mResultString;
    private String mResultID, mResultToken, mResultMessage;
    @Override
    public void run() {

        // Gives the new worker thread a Looper; each login uses a fresh thread, so prepare() is
        // called once per thread.
        Looper.prepare();
        String[] fields = null;
        
        // send the login request to the server
        try {
            mResultString = request(mUsername, mPassword, mDescription);
            // The pipe is escaped because split takes a regex. For example, "1|42|a|b|c|d|tok"
            // gives code "1", id "42" and token "tok".
            fields = mResultString.split("\\|");
            mResultCode = fields[0];
            // Any status other than "1" is reported as a failure with mException left null.
            if(!"1".equals(mResultCode)){
                hRefresh.sendEmptyMessage(1);
                return;
            }
        } catch (Exception e) {
            mException = e;
            hRefresh.sendEmptyMessage(1);
            return;
        }
        
        // The id comes from the second field and the token from the seventh, so a success reply
        // needs at least seven fields.
        mResultID = fields[1];
        mResultToken = fields[6];
        
        try{
            // If a virtual name is stored, it is moved to the logged-in user, signed with a hash
            // of username, "0", "0" and the token; if the move fails the stored name is cleared.
            // Any exception here is swallowed, so login is still reported as successful.
            String strVirtualName = preferenceManager.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME, "");
            if(null != strVirtualName && !strVirtualName.trim().equals("")){
                SecurityHighscoreManager security = new SecurityHighscoreManager();
                String strSHA = security.getSHAHighscore(mUsername, "0", "0", mResultToken);
                if(!QplayHighScoreClient.changeUser(strVirtualName, mUsername, strSHA)){
                    preferenceManager.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME);
                }
            }
        }catch (Exception e) {
        }
        hRefresh.sendEmptyMessage(0);
    }
    
    /**
     * Synchronous: it runs the network call on the caller's thread, shows no dialog and calls no
     * event. It returns false for a non-"1" status and rethrows request exceptions.
     */
    public boolean loginDirectly(String username, String password, String description) throws Exception{
        
        clearParam();
        
        mUsername = username;
        mPassword = password;
        mDescription = description;
        mException = null;
        mResultCode = null;
        mResultString = null;
        
        mResultID = null;
        mResultToken = null;
        mResultMessage = null;
        
        String[] fields = null;
        
        // send the login request to the server
        try {
            mResultString = request(mUsername, mPassword, mDescription);
            fields = mResultString.split("\\|");
            mResultCode = fields[0];
            if(!"1".equals(mResultCode)){
                return false;
            }
        } catch (Exception e) {
            throw e;
        }
        
        mResultID = fields[1];
        mResultToken = fields[6];
        
        // Unlike run(), only this path saves the user name, id and token to preferences after a
        // successful login.
        preferenceManager.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, mUsername);
        preferenceManager.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_ID, mResultID);
        preferenceManager.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN, mResultToken);
        return true;
    }

}
