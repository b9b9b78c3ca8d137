/*
 * Callbacks for the outcome of a payment (success, failure or denial), each receiving the same
 * eight values describing the payment.
 */
package vn.calridor.util.payment;

public interface IPaymentListener {
    void onPaymentSuccess(int intPNid,String strPName,int intType,String strError,int intQuantity,String strTransactionID,String strProductID,String strExtra);

    void onPaymentFailure(int intPNid,String strPName,int intType,String strError,int intQuantity,String strTransactionID,String strProductID,String strExtra);

    void onPaymentDeny(int intPNid,String strPName,int intType,String strError,int intQuantity,String strTransactionID,String strProductID,String strExtra);
}
