package vn.calridor.util.yocity.payment;

public class YoPaymentInfo {
	/**
	 * Allowed values for the kind field; nothing in this class keeps kind within them.
	 */
	public static final int KIND_PAYMENT_SMS = 0;
	public static final int KIND_PAYMENT_MOBI = 1;
	public static final int KIND_PAYMENT_VINA = 2;
	public static final int KIND_PAYMENT_VIETTEL = 3;
	public String master;		//Number of SMS payment or NULL
	public String Syntax;		//Syntax of SMS payment or NULL
	public String SmsName;		
	public int money;			//money value
	public int realMoney;		//Gold value
	public int kind;			//Kind of payment
}
