/*
 * Shared constants for the login flow: request parameter names and type codes sent by
 * AccountServiceAdapter, the reply prefix that marks success, and the result codes passed to
 * HttpEventListener callbacks.
 */
package vn.calridor.util.qplaylogin;

public class Constant {
	
	protected static final String URL = "http://connectdb.example/checkdb";
	
	public static final String COMPANY_ID = "1000";
		
	protected static final int TYPE_LOGIN = 1;
	
	protected static final int TYPE_REGISTER = 2;	
	
	public static final String PAR_TYPE = "type";
	public static final String PAR_USERNAME = "username";
	public static final String PAR_PASSWORD = "password";
	public static final String PAR_SEX = "sex";
	public static final String PAR_COMPANY = "company";
	public static final String PAR_PHONE = "phoneNumber";
		
	/**
	 * Compared with the first '|'-separated field of the server reply.
	 */
	protected static final String RESULT_SUCCESS = "1";
	protected static final String RESULT_FAILURE = "0";
	//for return results
	public static final int CODE_ERROR_UNKNOW = -1;
	public static final int CODE_FAILURE = 0;
	public static final int CODE_SUCCESS = 1;
	public static final int CODE_ERROR_SERVER_UNKNOW = 2;
	public static final int CODE_ERROR_NETWORK_CONNECTION = 3;
}
