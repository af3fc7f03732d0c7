/*
 * Renders an HTML admin page for one user chosen by the "id" URL variable, writing through the
 * inherited htmlInfoPrinter. The user is looked up in the in-memory ApplicationData first and, on
 * a miss, loaded from DBManager and cached back. The page then shows admin popups, online status
 * with a link to the user's current session from SessionManager, profile fields, active bans,
 * ranks, money, level, energy, game counts and links to each friend. Text fields pass through
 * escapeHtml before being printed.
 */
package monopoly.game.info.writers;

import core.db.DBManager;
import core.net.PlayerConnection;
import core.net.Session;
import core.net.http.HttpRequestData;
import core.threading.SessionManager;

import java.util.Date;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.info.HtmlInfoWriter;

public class UserDataInfoWriter extends HtmlInfoWriter {

    private SessionManager sessionManager;
    private ApplicationData applicationData;
    private DBManager dbManager;

    public UserDataInfoWriter(SessionManager sessionManager, ApplicationData applicationData, DBManager dbManager) {
        this.sessionManager = sessionManager;
        this.applicationData = applicationData;
        this.dbManager = dbManager;
    }

    @Override
    public void writeInfo(HttpRequestData httpRequestData) {

        // Integer.parseInt throws NumberFormatException if "id" is absent (null) or not a decimal
        // integer, so such a request ends before anything is printed.
        int id = Integer.parseInt(httpRequestData.urlVariables.get("id"));

        // Memory first, then the database; only a record found in the database is put into
        // ApplicationData, so an unknown id goes back to the database on every request.
        UserData userData = applicationData.getUserById(id);
        if (userData == null) {
            userData = dbManager.getUserData(id);
            if (userData != null) {
                applicationData.putUser(userData);
            }
        }

        // Both sources missed; the page then carries only this message and a break.
        if (userData == null) {
            htmlInfoPrinter.print("User data not found");
            htmlInfoPrinter.br();
            return;
        }

        htmlInfoPrinter.print("<img src='http://"+ escapeHtml(userData.photo_url)+"' width='120' height='120'/>");
        htmlInfoPrinter.br();
        htmlInfoPrinter.br();

        // Each popup target carries the same numeric id so the popup pages address this user; the
        // escaped name only labels the popup.
        htmlInfoPrinter.openPopup("popup.ban?id=" + id, "kick/ban", "kick/ban " + escapeHtml(userData.name));
        htmlInfoPrinter.openPopup("popup.addEnergy?id=" + id, "add energy", "add energy " + escapeHtml(userData.name));
        htmlInfoPrinter.openPopup("popup.addMoney?id=" + id, "add money", "add money " + escapeHtml(userData.name));

        // The unban popup appears only while ban_time, a millisecond timestamp, is still in the
        // future; an expired or zero ban_time hides it.
        if(userData.ban_time > System.currentTimeMillis()){
            htmlInfoPrinter.openPopup("action.unbun?id="+id, "unban", "unban " + escapeHtml(userData.name));
        }

        htmlInfoPrinter.br();
        htmlInfoPrinter.br();

        htmlInfoPrinter.b("User info uid - " + userData.uid);

        htmlInfoPrinter.br();

        // A user counts as online only if SessionManager holds a connection for the uid and that
        // connection is not flagged closed.
        PlayerConnection currentPlayerConnection = sessionManager.getPlayer(userData.uid);
        if (currentPlayerConnection == null || currentPlayerConnection.closed) {
            htmlInfoPrinter.print("status=<font color='#FF0000'>Offline</font>");
            htmlInfoPrinter.br();
        } else {

            htmlInfoPrinter.print("status=<font color='#00FF00'>Online</font>");
            htmlInfoPrinter.br();

            // The session is looked up with the uid as listener id and linked by its own id to the
            // session info page.
            Session currentSession = sessionManager.getSessionByListenerId(userData.uid);
            htmlInfoPrinter.a("info.session?id=" + currentSession.id, "currentSession - " + currentSession.getName());
            htmlInfoPrinter.br();
        }

        htmlInfoPrinter.print("name=" + escapeHtml(userData.name));
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("login=" + escapeHtml(userData.login));
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("email=" + escapeHtml(userData.email));
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("gender=" + escapeHtml(userData.gender));
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("photo_url=" + escapeHtml(userData.photo_url));
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("dayLoginIn=" + userData.dayLoginIn);
        htmlInfoPrinter.br();
        // Timestamps are epoch milliseconds shown with Date.toString in the server's default time
        // zone; a value of 0 shows the start of the epoch.
        htmlInfoPrinter.print("lastVisitDate=" + new Date(userData.lastVisitDate).toString());
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("vipBonusExpiredDate=" + new Date(userData.vipBonusExpiredDate).toString());
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("mafiaBonusExpiredDate=" + new Date(userData.mafiaBonusExpiredDate).toString());
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("bonusBonusExpiredDate=" + new Date(userData.bonusBonusExpiredDate).toString());
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("dailyBonusLastReceivedDate=" + new Date(userData.dailyBonusLastReceivedDate).toString());
        htmlInfoPrinter.br();

        // The ban block appears only if at least one ban is still running, and each line inside is
        // printed just for a ban that has not expired; System.currentTimeMillis is read anew for
        // each comparison.
        if(userData.ban_time> System.currentTimeMillis() || userData.chat_ban_time > System.currentTimeMillis() ){

            htmlInfoPrinter.br();
            htmlInfoPrinter.b("Ban info");
            htmlInfoPrinter.br();

            if(userData.ban_time > System.currentTimeMillis()) {
                htmlInfoPrinter.print("ban_time=" + new Date(userData.ban_time).toString());
                htmlInfoPrinter.br();
            }

            if( userData.chat_ban_time > System.currentTimeMillis()) {
                htmlInfoPrinter.print("chat_ban_time=" + new Date(userData.chat_ban_time).toString());
                htmlInfoPrinter.br();
            }
        }

        htmlInfoPrinter.br();
        htmlInfoPrinter.b("Ranks info");
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("rankMoneyGame=" + userData.rankMoneyGame);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("rankWeeklyWinRate=" + userData.rankWeeklyWinRate);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("rankWinRate=" + userData.rankWinRate);
        htmlInfoPrinter.br();

        htmlInfoPrinter.br();
        htmlInfoPrinter.b("Money info");
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("money_real=" + userData.money_real);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("money_game=" + userData.getMoney_game());
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("money_earn=" + userData.money_earn);
        htmlInfoPrinter.br();

        htmlInfoPrinter.br();
        htmlInfoPrinter.b("Level info");
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("level="+userData.level);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("currentExp="+userData.currentExp);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("expToLevel="+userData.expToLevel);
        htmlInfoPrinter.br();

        htmlInfoPrinter.br();
        htmlInfoPrinter.b("Energy info");
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("energy="+userData.energy);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("energyMax="+userData.energyMax);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("lastEnergyRegenTime="+new Date(userData.lastEnergyRegenTime).toString());
        htmlInfoPrinter.br();

        htmlInfoPrinter.br();
        htmlInfoPrinter.b("Games info");
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("winCount="+userData.winCount);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("drawCount="+userData.drawCount);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("loseCount="+userData.loseCount);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("leaveCount="+userData.leaveCount);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("gamesPlayed="+userData.gamesPlayed);
        htmlInfoPrinter.br();

        htmlInfoPrinter.br();
        htmlInfoPrinter.b("Friends list");
        htmlInfoPrinter.br();
        // Counts every stored friend id, including friends not loaded into memory.
        htmlInfoPrinter.print("friendsCount="+userData.friendsList.size());
        htmlInfoPrinter.br();

        // Friends already in ApplicationData are linked under their escaped name; others fall back
        // to the numeric id, with no database lookup for them. Links follow each other with no
        // separator.
        for (Integer userId : userData.friendsList) {

            if(applicationData.getUserById(userId) != null) {
                htmlInfoPrinter.a("info.user?id=" + userId, escapeHtml(applicationData.getUserById(userId).name));
            }else{
                htmlInfoPrinter.a("info.user?id=" + userId, userId.toString());
            }
        }

        htmlInfoPrinter.br();
    }

    /**
     * Replaces the five characters &, <, >, " and ' with entities, for example "a<b" becomes
     * "a&lt;b"; any other value is turned into text with String.valueOf first. A null input
     * returns null, which string concatenation in the callers prints as "null".
     */
    private static String escapeHtml(Object value) {
        if (value == null) {
            return null;
        }
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
