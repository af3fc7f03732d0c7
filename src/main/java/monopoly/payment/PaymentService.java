/*
 * Handles a payment callback. It parses the request body as JSON, takes the id of the first
 * element of its "entry" array and asks facebookManager for that payment's details. When the
 * answer reports success, it credits the product's gold amount to the user's money_real column, to
 * the cached UserData of an online player and to that player's client through paymentAcceptPacket.
 * Every callback body that parses is recorded in the purchases table, with completed set to 1 or
 * 0. The collaborators and the packet come in through setters and must be set before doPayment
 * runs.
 */
package monopoly.payment;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.http.HttpRequestData;
import core.net.packets.BytePacket;
import core.threading.SessionManager;

import facebook.FacebookManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;

import org.apache.log4j.Logger;

public class PaymentService {

  private static Logger log = Logger.getLogger(PaymentService.class.getName());
  private ApplicationData applicationData;
  private DBManager dbManager;
  private FacebookManager facebookManager;
  private SessionManager sessionManager;

  private BytePacket paymentAcceptPacket;

  /**
   * Maps the product value returned in a payment answer to the gold it buys; the constructor fills
   * it with five products worth 10, 30, 100, 300 and 1000.
   */
  private HashMap<String, Integer> paymentsMap = new HashMap<String, Integer>();

  public PaymentService() {
    paymentsMap.put("https://bizimdepo.mobi/game01/products/10gold.html", 10);
    paymentsMap.put("https://bizimdepo.mobi/game01/products/30gold.html", 30);
    paymentsMap.put("https://bizimdepo.mobi/game01/products/100gold.html", 100);
    paymentsMap.put("https://bizimdepo.mobi/game01/products/300gold.html", 300);
    paymentsMap.put("https://bizimdepo.mobi/game01/products/1000gold.html", 1000);
  }

  /**
   * Prefers the in-memory UserData held by applicationData and falls back to loading it through
   * dbManager, so the result can still be null.
   */
  protected UserData getUserFromBase(String login) {
    UserData userData = applicationData.getUserByLogin(login);
    if (userData == null) {
      userData = dbManager.getUserData(login);
    }
    return userData;
  }

  // escapes backslashes and single quotes for use inside a quoted SQL literal
  private static String escapeSql(String value) {
    if (value == null) {
      return null;
    }
    return value.replace("\\", "\\\\").replace("'", "\\'");
  }

  public void doPayment(HttpRequestData httpRequestData) {

    ObjectMapper objectMapper = new ObjectMapper();
    JsonNode jsonNode = null;
    try {
      jsonNode = objectMapper.readTree(httpRequestData.rawContent);
    } catch (IOException e) {
      e.printStackTrace();
    }
    // A body that fails to parse leaves jsonNode null, so the callback ends here without writing
    // any purchases row.
    if (jsonNode == null) {
      return;
    }
    ArrayNode valuesArray = (ArrayNode) jsonNode.get("entry");
    JsonNode entry = valuesArray.get(0);
    long paymentId = entry.get("id").asLong();

    FacebookPaymentAnswer facebookPaymentAnswer = facebookManager.getPaymentDetails(paymentId);
    String purchaseSql;
    if (facebookPaymentAnswer.isSuccess) {
      // Example: a product mapped to 30 gives moneyValue 30, which is added to money_real in the
      // database and, for a connected player, to the cached object too.
      int moneyValue = paymentsMap.get(facebookPaymentAnswer.product);

      // The payment's userId is used as the login for both lookups; the connection is null when
      // that user is not connected.
      PlayerConnection playerConnection = sessionManager.getPlayerByLogin(facebookPaymentAnswer.userId);
      UserData userData = getUserFromBase(facebookPaymentAnswer.userId);
      // The balance update runs only when a user record is found, but the purchase row below is
      // written either way.
      if (userData != null) {
        String sql = "UPDATE user SET money_real=money_real+" + moneyValue + " WHERE uid=" + userData.uid;
        dbManager.insert(sql);
      }

      purchaseSql = "INSERT INTO `purchases` (`order_call_back`, `paymentId`, `completed`, `order_details`, `date`) VALUES ('" + escapeSql(httpRequestData.rawContent) + "', '" + paymentId + "', '" + 1 + "', '" +
              escapeSql(facebookPaymentAnswer.rawData) + "', '" + System.currentTimeMillis() + "');";
      log.debug(facebookPaymentAnswer.rawData);
      if (playerConnection != null) {
        // Keeps the in-memory balance in step with the UPDATE above; this only happens while the
        // player is connected.
        if (userData != null) {
          userData.money_real += moneyValue;
        }

        // The shared packet gets a new input list holding just the credited amount before it is
        // sent.
        paymentAcceptPacket.input = new ArrayList<>();
        paymentAcceptPacket.input.add(moneyValue);
        playerConnection.send(paymentAcceptPacket);
      }
    } else {
      // A failed payment is still recorded, with completed 0 and no order_details column.
      purchaseSql = "INSERT INTO `purchases` (`order_call_back`, `paymentId`, `completed`, `date`) VALUES ('" + escapeSql(httpRequestData.rawContent) + "', '" +
              paymentId + "', '" + 0 + "', '" + System.currentTimeMillis() + "');";
    }
    dbManager.insert(purchaseSql);
  }

  public void setDbManager(DBManager dbManager) {
    this.dbManager = dbManager;
  }

  public void setFacebookManager(FacebookManager facebookManager) {
    this.facebookManager = facebookManager;
  }

  public void setSessionManager(SessionManager sessionManager) {
    this.sessionManager = sessionManager;
  }

  public void setPaymentAcceptPacket(BytePacket paymentAcceptPacket) {
    this.paymentAcceptPacket = paymentAcceptPacket;
  }

  public void setApplicationData(ApplicationData applicationData) {
    this.applicationData = applicationData;
  }
}
