/*
 * Stand-in for Facebook's payment service, which can't be reached here.
 * Every payment answers unpaid. Only a test's own call to answerPaid makes a payment answer paid;
 * no setting, system property or file can.
 */
package facebook;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import monopoly.payment.FacebookPaymentAnswer;

public class FacebookManager {

    private static final Map<Long, FacebookPaymentAnswer> paidAnswers = new ConcurrentHashMap<>();

    public FacebookManager() {

    }

    /**
     * For tests only: getPaymentDetails(paymentId) answers paid from now on.
     *
     * @param product one of PaymentService's product addresses
     */
    public static void answerPaid(long paymentId, String userLogin, String product) {
        FacebookPaymentAnswer answer = new FacebookPaymentAnswer();
        answer.isSuccess = true;
        answer.userId = userLogin;
        answer.product = product;
        answer.orderId = paymentId;
        answer.rawData = "stand-in answer: payment " + paymentId + " paid by " + userLogin + " for " + product;
        paidAnswers.put(paymentId, answer);
    }

    public FacebookPaymentAnswer getPaymentDetails(long paymentId) {
        FacebookPaymentAnswer paid = paidAnswers.get(paymentId);
        FacebookPaymentAnswer answer = new FacebookPaymentAnswer();
        if (paid == null) {
            answer.orderId = paymentId;
            answer.rawData = "stand-in answer: payment " + paymentId + " unpaid (Facebook's payment service can't be reached)";
            return answer;
        }
        answer.isSuccess = true;
        answer.userId = paid.userId;
        answer.product = paid.product;
        answer.orderId = paid.orderId;
        answer.rawData = paid.rawData;
        return answer;
    }
}
