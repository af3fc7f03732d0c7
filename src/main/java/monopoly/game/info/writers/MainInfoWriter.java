/*
 * Renders the admin panel's main page. It shows the ApplicationData counters, the online users
 * with links to their pages, and every session in id order with its client count. After those come
 * links to the other pages and popups for the admin actions. All output goes through
 * htmlInfoPrinter in the order written, and names are HTML-escaped.
 */
package monopoly.game.info.writers;

import core.net.Session;
import core.net.http.HttpRequestData;
import core.threading.SessionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.info.HtmlInfoPrinter;
import monopoly.game.info.HtmlInfoWriter;
import monopoly.game.info.popups.PopupHooks;
import monopoly.game.info.writers.usersInfo.OnlineUsersCollector;

public class MainInfoWriter extends HtmlInfoWriter {

    private SessionManager sessionManager;
    private ApplicationData applicationData;

    public MainInfoWriter(SessionManager sessionManager, ApplicationData applicationData) {
        this.sessionManager = sessionManager;
        this.applicationData = applicationData;
    }

    @Override
    public void writeInfo(HttpRequestData httpRequestData) {
        htmlInfoPrinter.h1("Server info");

        // startDate is epoch milliseconds. Date prints it with its default toString in the
        // server's time zone.
        htmlInfoPrinter.out("startDate=" + new Date(applicationData.startDate)).br()
                .out("gamesPlayedInSession=" + applicationData.gamesPlayedInSession).br()
                .out("loginRequestInSession=" + applicationData.loginRequestInSession).br()
                .out("registerUsersInSession=" + applicationData.registerUsersInSession).br();

        // Offset 0 with a count of Integer.MAX_VALUE requests every online user.
        ArrayList<UserData> onlineUsers = new OnlineUsersCollector(sessionManager, applicationData).getUsers(0, Integer.MAX_VALUE);
        htmlInfoPrinter.out("onlineUsers=" + onlineUsers.size()).br();
        for (UserData user : onlineUsers) {
            // The name is escaped because it comes from user data. The uid in the link is an int
            // and needs no escaping.
            htmlInfoPrinter.a(InfoHooks.USER + "?id=" + user.uid, HtmlInfoPrinter.escape(user.name));
            htmlInfoPrinter.print(" ");
        }
        htmlInfoPrinter.br();

        htmlInfoPrinter.br();
        htmlInfoPrinter.b("Sessions");
        htmlInfoPrinter.br();
        // TreeMap sorts by session id. For example, ids 5, -2 and -1 are listed as -2, -1, 5.
        for (Session session : new TreeMap<>(sessionManager.getSessionsList()).values()) {
            htmlInfoPrinter.a(InfoHooks.SESSION + "?id=" + session.id, HtmlInfoPrinter.escape(session.getName()));
            // getClients is read at print time, so the count can change while the page is being
            // built.
            htmlInfoPrinter.out(" id=" + session.id + " clients=" + session.getClients().size()).br();
        }

        htmlInfoPrinter.br();
        htmlInfoPrinter.b("Pages");
        htmlInfoPrinter.br();
        htmlInfoPrinter.a(InfoHooks.USERS, "users");
        htmlInfoPrinter.print(" ");
        htmlInfoPrinter.a(InfoHooks.CHAT, "chat");
        htmlInfoPrinter.print(" ");
        htmlInfoPrinter.a(InfoHooks.PURCHASES, "purchases");
        htmlInfoPrinter.print(" ");
        htmlInfoPrinter.a(InfoHooks.GAMES, "games");
        htmlInfoPrinter.print(" ");
        htmlInfoPrinter.a(InfoHooks.ACTIVE_GAMES, "active games");
        htmlInfoPrinter.print(" ");
        htmlInfoPrinter.a(InfoHooks.STORED_GAMES, "stored games");
        htmlInfoPrinter.br();

        htmlInfoPrinter.br();
        htmlInfoPrinter.b("Actions");
        htmlInfoPrinter.br();
        // The restart popup takes its hook from PopupHooks; the others use literal hook names as
        // written.
        htmlInfoPrinter.openPopup(PopupHooks.RESTART, "restart", "restart");
        htmlInfoPrinter.openPopup("action.shutdown", "shutdown", "shutdown");
        htmlInfoPrinter.openPopup("action.exception", "cause exception in lobby", "exception");
        htmlInfoPrinter.br();
        htmlInfoPrinter.openPopup("action.recalcualteRaiting", "recalculate raiting", "recalculateRaiting");
        htmlInfoPrinter.openPopup("action.recalculateStoredGames", "recalculate stored games", "recalculateStoredGames");
        htmlInfoPrinter.openPopup("action.recalculateLevel", "recalculate level", "recalculateLevel");
        htmlInfoPrinter.br();
    }
}
