/*
 * Shared payment constants: integer result codes, which the manager passes in listener callbacks,
 * integer carrier and payment-kind codes, and the string names of the payment type, SMS and
 * operator values.
 */
package vn.calridor.game.electro.payment;

public class EsPaymentFields {

	// code type
	public final static int CODE_SUCCESS = 1;
	public final static int CODE_ERROR_CONNECTION = 2;
	public final static int CODE_ERROR_SYNTAX = 4;
	public final static int CODE_ERROR_SERVER_EXECUTATION = 5;

	public final static int KIND_PAYMENT_MOBI = 0;
	public final static int KIND_PAYMENT_VINA = 1;
	public final static int KIND_PAYMENT_VIETTEL = 2;

	public final static String PAYMENT_TYPE = "paymentType";

	/**
	 * TYPE_SMS and TYPE_SCRATCH are 0 and 1, unlike the manager's PAYMENT_TYPE_SMS and
	 * PAYMENT_TYPE_SCRATCH (1 and 2), so the two sets are not interchangeable.
	 */
	public final static int TYPE_SMS = 0;
	public final static int TYPE_SCRATCH = 1;

	public final static String SMS_NUMBER = "smsNumber";
	public final static String SMS_PREFIX = "smsPrefix";
	public final static String SMS_MONEY_VALUE = "smsMoneyValue";
	public final static String SMS_GOLD_VALUE = "smsGoldValue";
	public final static String PAYMENT_OPERATOR = "operatorCode";
	public final static String PAYMENT_OPERATOR_NAME = "operatorName";
	public static final String REFCODE = "refcode";
}
