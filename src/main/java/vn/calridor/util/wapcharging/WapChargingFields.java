/*
 * Holds the constants shared by the charging package: network code strings, the default amount,
 * service endpoint addresses, reply and error code strings, request parameter names, request type
 * tags and outcome codes. WapChargingCreating uses DEFAULT_MONEY as its starting amount, switches
 * its reply handling on TYPE_GET_NUMBER and TYPE_PURCHASE, and passes CODE_SUCCESS to its
 * listeners.
 */
package vn.calridor.util.wapcharging;

public class WapChargingFields {
    protected static final String MNCMCC_VINA = "45202";
    protected static final String MNCMCC_MOBI = "45201";
    protected static final String MNCMCC_VIETTEL = "45204"; 
    
    protected static final int DEFAULT_MONEY = 15000; 
    protected static final String URL = 
        "http://api.charging.example:8080/api/get-msisdn";
    
    protected static final String PURCHASE_URL = 
        "http://api.charging.example:8080/api/charging";
    
    protected static final String MOBI_URL_1 = 
    		"http://api.charging.example:8080/api/get-link-mobi";
    protected static final String MOBI_URL_2 = 
    		"http://api.charging.example:8080/api/get-charging-link-mobi"; 
    
    protected static final String RESULT_SUCCESS = "0";
    protected static final String RESULT_FAILURE = "1";
    
    protected static final String ERROR_CODE_AUTHENTICATION_FAILURE = "201";
    protected static final String ERROR_CODE_OUT_OF_MONEY = "401";
    
    protected static final String PAR_VERSION = "version";
    protected static final String PAR_PRIZE = "prize";
    protected static final String PAR_GAME_NAME = "name";
    protected static final String PAR_API_USERNAME = "user_name_api";
    protected static final String PAR_API_PASSWORD = "password_api";
    protected static final String PAR_DESCRIPTION = "description";
    protected static final String PAR_MESSAGE = "message";
    protected static final String PAR_TYPE = "type";
    protected static final String PAR_DEVICE = "device";
    protected static final String PAR_VALUE = "value";
    
    protected static final String PAR_NETWORK = "nw"; 
    
    protected static final String PAR_PHONE_NUMBER = "msisdn"; 
    
    protected static final String PAR_HTML = "html";
    
    /**
     * On failure, WapChargingCreating treats any tag other than TYPE_GET_NUMBER as a purchase
     * failure; on success, tags other than these two are ignored.
     */
    protected static final int TYPE_GET_NUMBER = 1;
    protected static final int TYPE_PURCHASE = 2;
    
    /**
     * Chained from 3, so the four step tags are 3, 4, 5 and 6 and stay clear of the two tags
     * above.
     */
    public static final int TYPE_MOBI_PURCHASE_STEP_1 = 3;
    public static final int TYPE_MOBI_PURCHASE_STEP_2 = TYPE_MOBI_PURCHASE_STEP_1 + 1;
    public static final int TYPE_MOBI_PURCHASE_STEP_3 = TYPE_MOBI_PURCHASE_STEP_2 + 1;
    public static final int TYPE_MOBI_PURCHASE_STEP_4 = TYPE_MOBI_PURCHASE_STEP_3 + 1;
    
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_FAILURE = 0;
    /**
     * Derived as CODE_FAILURE - 1, so it is 0 - 1 = -1, distinct from both codes above.
     */
    public static final int CODE_CONNECTION_ERROR = CODE_FAILURE - 1;
}
