/*
 * Holds a payment result in public fields; isSuccess starts false, orderId zero.
 */
package monopoly.payment;

public class FacebookPaymentAnswer {

  public boolean isSuccess = false;
  public String userId;
  public String product;
  public long orderId = 0L;
  public String rawData;

}
