package vn.calridor.util.feedback;

public class FeedbackFields {
	/**
	 * The url being requested
	 */
	protected static final String URL = "http://games-data.example/feedback/androidapp";

	
	/**
	 * Result from the request
	 * The request is considered as success when the result has the form '1|{....}'
	 */
	protected static final String RESULT_SUCCESS = "1";
	/**
	 * The adapter tests only RESULT_SUCCESS; any other first field, these included, is reported as
	 * CODE_FAILURE.
	 */
	protected static final String RESULT_FAILURE = "0";
	protected static final String RESULT_MISSING_PARAMETERS = "-1";
	
	/**
	 * The parameters that need to be sent to server
	 */
	protected static final String PAR_PRODUCT_ID = "product_id";
	protected static final String PAR_PHONE_NUMBER = "phone_number";
	protected static final String PAR_VERSION_CODE = "version_code";
	protected static final String PAR_VERSION_NAME = "version_name";
	protected static final String PAR_CONTENT = "content";
	protected static final String PAR_DEVICE_TYPE = "device_type";
	protected static final String PAR_DEVICE_MODEL = "device_model";
	protected static final String PAR_OS_VERSION = "os_version";
	protected static final String PAR_SMS_CODE = "sms_code";
	
	/**
	 * Optional; sent only when the caller passes a non-null value.
	 */
	protected static final String PAR_QPLAY_NICK = "nick_qplay";
	protected static final String PAR_SNG_ID = "sng_id";
	
	/**
	 * The information of the feedback request
	 */
	protected static final int TYPE_SEND_FEEDBACK = 1;
	
	/**
	 * The code to control behavior of Handler
	 */
	public static final int CODE_SUCCESS = 1;
	/**
	 * Used both as Handler message codes and as the listener's result code, so the values must
	 * stay distinct.
	 */
	public static final int CODE_FAILURE = 0;
	
	/**
	 * Reported with a null result string.
	 */
	public static final int CODE_CONNECTION_ERROR = -1;
}
