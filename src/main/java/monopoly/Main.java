/*
 * Starts the server. It builds the Spring context from spring-context.xml and fills the shared
 * ApplicationData with the start time, an experience table, the last game uid read from the
 * database and the presents table. It then asks the context for the connectionsSession bean. A
 * failed presents query leaves the table empty and does not stop the start.
 */
package monopoly;

import core.db.DBManager;
import core.net.ConnectionsSession;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import monopoly.data.ApplicationData;
import monopoly.data.ExpTable;
import monopoly.data.PresentData;
import monopoly.database.GamesLastUID;

import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Main {

    private static Logger log = Logger.getLogger(Main.class.getName());

    /**
     * Static, so the context stays referenced after main returns.
     */
    static ClassPathXmlApplicationContext context;

    public static void main(String[] args) {
        context = new ClassPathXmlApplicationContext("spring-context.xml");

        DBManager dbManager = context.getBean("dbManager", DBManager.class);
        ApplicationData applicationData = context.getBean("applicationData", ApplicationData.class);
        applicationData.startDate = System.currentTimeMillis();
        applicationData.standartExpTable = new ExpTable();

        GamesLastUID gamesLastUID = new GamesLastUID(dbManager);
        gamesLastUID.query();
        applicationData.gamesLastUID = gamesLastUID.uid;
        applicationData.presentsTable = loadPresents(dbManager);

        // The returned bean is not used; the call only makes the context supply it.
        context.getBean("connectionsSession", ConnectionsSession.class);
        log.info("server started, last game uid " + applicationData.gamesLastUID
                + ", presents " + applicationData.presentsTable.size());
    }

    private static HashMap<Integer, PresentData> loadPresents(DBManager dbManager) {
        HashMap<Integer, PresentData> presentsTable = new HashMap<>();
        ResultSet result = dbManager.query("SELECT * FROM presents");
        // query returns null when the SQL failed, and the server then starts with no presents.
        if (result == null) {
            return presentsTable;
        }
        // Closing the result also closes its statement, because query set closeOnCompletion.
        try (result) {
            while (result.next()) {
                PresentData present = new PresentData();
                present.presentId = result.getInt("presentId");
                present.price = result.getInt("price");
                present.senderId = result.getInt("senderId");
                present.receiverId = result.getInt("receiverId");
                // A repeated presentId keeps the last row read.
                presentsTable.put(present.presentId, present);
            }
        } catch (SQLException e) {
            // Presents read before the error stay in the table.
            log.error("presents not loaded", e);
        }
        return presentsTable;
    }
}
