/*
 * Tests the admin HTTP pages and the payment callback against a running server, using helpers
 * statically imported from Server: users made with given column values, logins over TCP, HTTP
 * requests and single-number database queries. Checks are made on page text, including HTML
 * escaping of a name that contains & and <. Paging checks work out the expected page by counting
 * rows with a lower uid and dividing by the page size: 50 for users, 10 for purchases and stored
 * games. sessionPages and gamesPages share one three-player table, built once by game().
 */
package monopoly;

import static monopoly.Server.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The admin panel and the payment callback on HTTP port 6789. */
class AdminPanelTest {

    /**
     * The nanoTime suffix makes both logins new on each run, so ranksAtStart finds just these two
     * rows even in a reused database.
     */
    private static final String RANK_USERS = "rank" + System.nanoTime();
    /** A name with characters that HTML gives a meaning to, and how the panel must write it. */
    private static final String NAME = "Tom & Jerry <3", ESCAPED = "Tom &amp; Jerry &lt;3";
    /**
     * Built on first use by game() and kept for the rest of the class.
     */
    private static Table table;

    /** The ranks need users that exist before the server starts: RaitingCalculateSession ranks at start. */
    @BeforeAll
    static void usersBeforeStart() throws Exception {
        // The db.url system property overrides the default local MariaDB URL.
        try (Connection db = DriverManager.getConnection(System.getProperty("db.url", "jdbc:mariadb://localhost:3306/monopoly"),
                "monopoly", "monopoly")) {
            // A has more game money (100002 against 100001) and B more wins (1 against 0), so the
            // two rankings order them opposite ways.
            db.createStatement().execute("INSERT INTO user (login, name, money_game, winCount) VALUES ('" + RANK_USERS
                    + "a', 'A', 100002, 0), ('" + RANK_USERS + "b', 'B', 100001, 1)");
        }
    }

    /**
     * synchronized so that two first calls made at the same time still build only one table.
     */
    private static synchronized Table game() throws Exception {
        if (table == null) {
            table = table(3);
        }
        return table;
    }

    /**
     * Reads one column of one row by uid; the column may be an expression, as recalculations uses
     * to read three counters as one number.
     */
    private static long value(String table, String column, long uid) {
        return number("SELECT " + column + " FROM " + table + " WHERE uid=" + uid);
    }

    /**
     * The returned object's name is also set to NAME, so chat and page checks can compare against
     * the unescaped text.
     */
    private static User named() {
        User user = user("name='" + NAME + "'");
        user.name = NAME;
        return user;
    }

    /**
     * The closing quote ends the match at the id, so a link to uid 123 does not pass for uid 12.
     */
    private static String link(int uid) {
        return "info.user?id=" + uid + "\"";
    }

    /**
     * Skips chat packets from other users and earlier tests; the loop ends only when a line
     * containing the text arrives.
     */
    private static TestClient.Packet chatLine(TestClient client, String text) throws Exception {
        while (true) {
            TestClient.Packet packet = client.expect(CHAT);
            if (((String) packet.get(2)).contains(text)) {
                return packet;
            }
        }
    }

    @Test
    void serverPage() throws Exception {
        User user = user(null);
        try (TestClient client = login(user)) {
            String page = http("info.server");
            assertTrue(page.contains("startDate="));
            assertTrue(page.contains(link(user.uid)), page);
            // (?s) lets .* cross line breaks, and [1-9] makes a login count of zero fail.
            assertTrue(page.matches("(?s).*loginRequestInSession=[1-9].*"));
            assertTrue(page.contains("info.session?id=-2\">monopoly/lobby</a> id=-2 clients="));
            // Sessions -3 and -4 must also be listed with their client counts.
            assertTrue(page.contains("id=-3 clients=") && page.contains("id=-4 clients="));
            assertTrue(page.contains("info.server generated at"));
        }
    }

    @Test
    void usersGroupsAndPages() throws Exception {
        // At least 51 users gives the all group a second page of 50.
        while (number("SELECT COUNT(*) FROM user") < 51) {
            user(null);
        }
        User admin = user("rightsLevel=1");
        // A ban time one hour ahead makes this user banned.
        User banned = user("ban_time=" + (System.currentTimeMillis() + 3600000));
        User online = named();
        try (TestClient client = login(online)) {
            String page = http("info.users?group=online");
            assertTrue(page.contains(link(online.uid)) && page.contains("popup.ban?id=" + online.uid), page);
            assertTrue(page.contains(">" + ESCAPED + "</a>"), page);
            assertTrue(page.contains("info.session?id=-2\">currentSession - monopoly/lobby"));
            assertFalse(page.contains(link(banned.uid)));

            // The page holding a user is the number of group members with a lower uid divided by
            // 50; for example, 120 earlier admins put this admin on page 2.
            long before = number("SELECT COUNT(*) FROM user WHERE rightsLevel>0 AND uid<" + admin.uid);
            assertTrue(http("info.users?group=admin&page=" + before / 50).contains(link(admin.uid)));
            before = number("SELECT COUNT(*) FROM user WHERE ban_time>" + System.currentTimeMillis() + " AND uid<" + banned.uid);
            page = http("info.users?group=banned&page=" + before / 50);
            assertTrue(page.contains(link(banned.uid)) && page.contains("action.unbun?id=" + banned.uid), page);

            long last = number("SELECT COUNT(*) FROM user WHERE uid<" + online.uid) / 50;
            assertTrue(last > 0);
            assertTrue(http("info.users?group=all&page=" + last).contains(link(online.uid)));
            page = http("info.users?group=all");
            // Page 0 shows 50 users, and the newest user sits on page last, which is above 0, so
            // it is not on page 0.
            assertTrue(page.contains("displayedCount: 50") && !page.contains(link(online.uid)));
            assertFalse(http("info.users?group=all&page=" + (last + 1)).contains(link(online.uid)));
            // An unknown group shows no listing at all.
            assertFalse(http("info.users?group=nobody").contains("displayedCount"));
        }
    }

    @Test
    void userPage() throws Exception {
        User user = user("money_real=12, email='x@example.com'");
        String page = http("info.user?id=" + user.uid);
        assertTrue(page.contains("login=" + user.login) && page.contains("email=x@example.com"), page);
        assertTrue(page.contains("money_real=12") && page.contains(">Offline<"));
        assertTrue(page.contains("popup.addMoney?id=" + user.uid) && page.contains("popup.ban?id=" + user.uid));
        try (TestClient client = login(user)) {
            page = http("info.user?id=" + user.uid);
            assertTrue(page.contains(">Online<") && page.contains("info.session?id=-2\""), page);
        }
        // A uid far above any created user must give the not-found text.
        assertTrue(http("info.user?id=2000000000").contains("User data not found"));
    }

    @Test
    void sessionPages() throws Exception {
        User user = named();
        // The login gains "&co" both in the database and in the local object, so the session page
        // must be shown to escape it.
        db().insert("UPDATE user SET login='" + (user.login += "&co") + "' WHERE uid=" + user.uid);
        try (TestClient client = login(user)) {
            String page = http("info.session?id=-2");
            assertTrue(page.contains("Session - monopoly/lobby") && page.contains("userData " + ESCAPED), page);
            assertTrue(page.contains("login=" + user.login.replace("&", "&amp;") + "<br/>"));
        }
        Table table = game();
        String page = http("info.session?id=" + table.game.id);
        assertTrue(page.contains("Session - monopoly/game" + table.game.id), page);
        assertTrue(page.contains("currentPlayersListSize=3") && page.contains("type=class monopoly.game.Game"));
        for (User player : table.users) {
            assertTrue(page.contains("uid=" + player.uid + "<br/>"));
        }
        // An id that no session has gives a not-found message, not an error page.
        assertTrue(http("info.session?id=123456789").contains("Session with id 123456789 not found"));
    }

    @Test
    void chatLog() throws Exception {
        User user = user(null);
        try (TestClient client = login(user)) {
            // The <b> in the message must come back escaped; substring(6) is the nanoTime part
            // after "hi <b>".
            String message = "hi <b>" + System.nanoTime();
            client.send(LOBBY_CHAT, message);
            chatLine(client, message);
            String page = http("info.chat");
            assertTrue(page.contains("<a href='info.user?id=" + user.uid + "'>" + user.name + "</a>: hi &lt;b&gt;"
                    + message.substring(6)), page);
        }
    }

    @Test
    void purchases() throws Exception {
        long id = System.nanoTime();
        long date = System.currentTimeMillis();
        db().insert("INSERT INTO purchases (order_call_back, paymentId, completed, order_details, date) VALUES ('cb-" + id
                + "', " + id + ", 1, 'details-" + id + "', " + date + ")");
        // Ten purchases per page, so the new row sits on page (rows with an earlier date) / 10.
        String page = http("info.purchases?page=" + number("SELECT COUNT(*) FROM purchases WHERE date<" + date) / 10);
        assertTrue(Pattern.compile("payment id=" + id + "<br/>date=[^<]*<br/>completed=true").matcher(page).find(), page);
        assertTrue(page.contains("cb-" + id) && page.contains("details-" + id));
    }

    @Test
    void gamesPages() throws Exception {
        Table table = game();
        String page = http("info.games");
        assertTrue(page.contains("href=\"info.active_games\"") && page.contains("href=\"info.stored_games\""), page);
        page = http("info.active_games");
        assertTrue(page.contains("Game - monopoly/game" + table.game.id + "<"), page);
        for (User player : table.users) {
            assertTrue(page.contains("uid=" + player.uid + "<br/>"));
        }
        int a = table.users[0].uid;
        // The newest stored game that includes user a, found on page (earlier rows by uid) / 10.
        long row = number("SELECT MAX(uid) FROM games WHERE " + a + " IN (player0, player1, player2)");
        page = http("info.stored_games?page=" + number("SELECT COUNT(*) FROM games WHERE uid<" + row) / 10);
        assertTrue(page.contains("<b>game uid " + row + "</b>") && page.contains("size=3"), page);
        for (User player : table.users) {
            assertTrue(page.contains(link(player.uid)));
        }
    }

    @Test
    void banAndUnban() throws Exception {
        User watcher = user(null);
        User victim = named();
        try (TestClient watching = login(watcher); TestClient client = login(victim)) {
            String popup = http("popup.ban?id=" + victim.uid);
            assertTrue(popup.contains("action=\"action.ban\"") && popup.contains("Ban user " + ESCAPED + "<"), popup);
            assertTrue(popup.contains("name=\"id\" value=\"" + victim.uid + "\""));
            // Drained so that chatLine sees only the messages that follow the ban.
            watching.drain();

            long now = System.currentTimeMillis();
            // delay=10 must give a ban_time 600000 to 610000 ms after now, that is 10 × 60000 ms.
            // The message is percent-encoded UTF-8 and must appear decoded after the victim's name
            // in a chat line from sender -1.
            http("action.ban?id=" + victim.uid + "&delay=10&message=Ban%C4%B1m%20var");
            assertTrue(client.isClosedByServer());
            long banTime = value("user", "ban_time", victim.uid);
            assertTrue(banTime >= now + 600000 && banTime < now + 610000, "ban_time " + banTime);
            assertEquals(-1, chatLine(watching, victim.name + " Banım var").get(0));
        }
        try (TestClient again = new TestClient(PORT)) {
            again.send(LOGIN, victim.login, victim.password);
            // Logging in while banned must be refused with error code 2.
            assertEquals(2, again.expect(LOGIN_ERROR).get(0));
        }
        http("action.unbun?id=" + victim.uid);
        assertEquals(0, value("user", "ban_time", victim.uid));
        try (TestClient client = login(victim)) {
            // A delay of 0 still disconnects the user but leaves ban_time at 0.
            http("action.ban?id=" + victim.uid + "&delay=0&message=");
            assertTrue(client.isClosedByServer());
            assertEquals(0, value("user", "ban_time", victim.uid));
        }
    }

    @Test
    void addEnergyAndMoney() throws Exception {
        User user = user(null);
        String popup = http("popup.addEnergy?id=" + user.uid);
        assertTrue(popup.contains("action=\"action.addEnergy\"") && popup.contains("name=\"energyValue\""), popup);
        popup = http("popup.addMoney?id=" + user.uid);
        assertTrue(popup.contains("action=\"action.addMoney\"") && popup.contains("name=\"money_game\""), popup);
        User shown = named(); // the popups name a user the server holds
        login(shown).close();
        assertTrue(http("popup.addEnergy?id=" + shown.uid).contains("Add energy to " + ESCAPED + "<"));
        assertTrue(http("popup.addMoney?id=" + shown.uid).contains("Add money to " + ESCAPED + "<"));
        assertTrue(http("popup.addMoney").contains("id is not defined"));

        http("action.addEnergy?id=" + user.uid + "&energyValue=3");
        // Adding 3 energy must give 5, and adding 500 game money must give 100500, so a new user
        // is expected to start with 2 energy and 100000 game money. The 500 must also be counted
        // in money_earn.
        assertEquals(5, value("user", "energy", user.uid));
        http("action.addMoney?id=" + user.uid + "&money_real=7&money_game=500");
        assertEquals(7, value("user", "money_real", user.uid));
        assertEquals(100500, value("user", "money_game", user.uid));
        assertEquals(500, value("user", "money_earn", user.uid));

        String page = http("action.addMoney?id=" + user.uid + "&money_real=5");
        // A missing money_game rejects the whole call: money_real stays 7 although money_real=5
        // was given.
        assertTrue(page.contains("one of parameters is not defined") && page.contains("money_game=null"), page);
        assertTrue(http("action.addEnergy?id=" + user.uid).contains("one of parameters is not defined"));
        assertEquals(7, value("user", "money_real", user.uid));
        assertEquals(5, value("user", "energy", user.uid));
        assertTrue(http("action.addMoney?id=2000000000&money_real=1&money_game=1").contains("User data not found"));
    }

    @Test
    void exceptionInLobby() throws Exception {
        User user = user(null);
        try (TestClient client = login(user)) {
            // After action.exception the server must still relay lobby chat 300 ms later.
            assertTrue(http("action.exception").contains("window.close()"));
            Thread.sleep(300);
            client.send(LOBBY_CHAT, "still here");
            assertEquals(user.uid, chatLine(client, "still here").get(0));
        }
    }

    @Test
    void recalculations() throws Exception {
        User a = user(null), b = user(null), c = user(null), d = user("winCount=3");
        // playersIds is a space-separated list; recalculateStoredGames must spread it into player0
        // to player2 and store isDraw as 0 for this row, which names a winner.
        db().insert("INSERT INTO games (startTime, endTime, size, playersIds, winner, isDraw) VALUES (1, 2, 3, '"
                + a.uid + " " + b.uid + " " + c.uid + "', " + a.uid + ", 1)");
        long row = number("SELECT MAX(uid) FROM games WHERE winner=" + a.uid);

        http("action.recalculateStoredGames");
        assertEquals(a.uid, value("games", "player0", row));
        assertEquals(c.uid, value("games", "player2", row));
        assertEquals(0, value("games", "isDraw", row));
        http("action.recalcualteRaiting");
        // The expression packs three counters into one number: A's 110 is 1 win, 1 game, 0 losses;
        // B's 11 is 0 wins, 1 game, 1 loss.
        assertEquals(110, value("user", "winCount * 100 + gamesPlayed * 10 + loseCount", a.uid));
        assertEquals(11, value("user", "winCount * 100 + gamesPlayed * 10 + loseCount", b.uid));
        http("action.recalculateLevel");
        assertEquals(1, value("user", "level", d.uid));
        assertEquals(125, value("user", "currentExp", d.uid), "375 experience: 125 of level 1's 500");
        assertEquals(500, value("user", "expToLevel", d.uid));
    }

    @Test
    void proxy() throws Exception {
        // Port 0 takes any free port; the body contains <, & and > so the proxied page must show
        // them escaped.
        com.sun.net.httpserver.HttpServer tiny = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tiny.createContext("/tiny", exchange -> {
            byte[] body = "tiny page body: 1 < 2 & 3 > 2".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        tiny.start();
        try {
            // The target URL is percent-encoded so that it passes as a single query parameter.
            String url = "http%3A%2F%2F127.0.0.1%3A" + tiny.getAddress().getPort() + "%2Ftiny";
            assertTrue(http("action.proxy?url=" + url).contains("<body>tiny page body: 1 &lt; 2 &amp; 3 &gt; 2</body>"));
            assertTrue(http("action.proxy").contains("url is not defined"));
        } finally {
            tiny.stop(0);
        }
    }

    @Test
    void paymentCallback() throws Exception {
        // A GET with hub.challenge must be answered with the challenge text alone.
        assertEquals("challenge42", http("?hub.challenge=challenge42"));
        long unpaid = System.nanoTime();
        // No paid answer is registered for this id, so its purchase row must stay incomplete.
        httpPost("{\"entry\":[{\"id\":" + unpaid + "}]}");
        assertEquals(0, number("SELECT completed FROM purchases WHERE paymentId=" + unpaid));

        User user = user("money_real=3");
        try (TestClient client = login(user)) {
            long paid = unpaid + 1;
            // A paid answer for this login and product must raise money_real from 3 to 13 and send
            // PAYMENT_ACCEPT with 10 to the online client.
            facebook.FacebookManager.answerPaid(paid, user.login, "https://bizimdepo.mobi/game01/products/10gold.html");
            httpPost("{\"entry\":[{\"id\":" + paid + "}]}");
            assertEquals(10, client.expect(PAYMENT_ACCEPT).get(0));
            assertEquals(13, value("user", "money_real", user.uid));
            assertEquals(1, number("SELECT completed FROM purchases WHERE paymentId=" + paid));
        }
        // A paid answer for a login no user has must still mark the purchase completed.
        facebook.FacebookManager.answerPaid(unpaid + 2, "nobody" + unpaid, "https://bizimdepo.mobi/game01/products/10gold.html");
        httpPost("{\"entry\":[{\"id\":" + (unpaid + 2) + "}]}");
        assertEquals(1, number("SELECT completed FROM purchases WHERE paymentId=" + (unpaid + 2)));
    }

    @Test
    void unknownPage() throws Exception {
        String page = http("no.such.page?x=1");
        // An unknown page path must give the not-found text together with the generated-at line.
        assertTrue(page.contains("requested data not found") && page.contains("no.such.page generated at"), page);
    }

    @Test
    void ranksAtStart() throws Exception {
        start();
        String sql = "SELECT %s FROM user WHERE login='" + RANK_USERS + "%s'";
        long moneyA = number(String.format(sql, "rankMoneyGame", "a")), moneyB = number(String.format(sql, "rankMoneyGame", "b"));
        long winsA = number(String.format(sql, "rankWinRate", "a")), winsB = number(String.format(sql, "rankWinRate", "b"));
        // A lower rank value is a better place: A, with more money, must have the smaller
        // rankMoneyGame, and B, with a win, the smaller rankWinRate; both ranks must be above 0.
        assertTrue(moneyA > 0 && moneyA < moneyB, moneyA + " " + moneyB);
        assertTrue(winsB > 0 && winsB < winsA, winsA + " " + winsB);
    }
}
