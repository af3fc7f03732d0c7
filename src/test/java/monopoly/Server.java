/*
 * Test fixture that runs the game server inside the test JVM once and gives tests quick access to
 * its Spring beans, the database, the HTTP panel and logged-in TCP clients. start guards the
 * single launch, and bean, db, http and httpPost all call it first, so any helper may come first.
 * user inserts a fresh row, login connects it through TestClient, and table combines both to seat
 * players until their game exists and each has been sent a turn. await polls state that session
 * threads change.
 */
package monopoly;

import core.db.DBManager;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/** The server of the tests: Main started in this JVM (one per test class), its beans, users in MariaDB, the HTTP panel. */
public final class Server {

    /**
     * The game's TCP port; start passes it to Main through the game.port property.
     */
    public static final int PORT = Integer.getInteger("test.game.port", 5601);

    // client to server
    public static final int LOGIN = 1, JOIN_MATCH = 2, LEAVE_MATCH = 3, LOBBY_CHAT = 4, SEND_MESSAGE = 5, REQUEST_MESSAGES = 6,
            REQUEST_TOP_LIST = 7, ANIMATION_END = 8, END_TURN = 9, BUY = 10, UPGRADE = 11, SELL = 12, MORTGAGE = 13,
            REPURCHASE = 14, RECKET_ANSWER = 15, RISK_CHOOSE = 16, UNJAIL_DICE = 17, UNJAIL_PAY = 18, PAY_FOR_UNJAIL = 19,
            EXCHANGE = 20, EXCHANGE_ACCEPT = 21, EXCHANGE_CANCEL = 22, DRAW_POLL = 23, DRAW_ACCEPT = 24,
            CHANGE_STATE = 25, RAID = 26;
    // server to client
    public static final int USER_DATA = 100, CHAT = 101, FRIENDS = 102, LOGIN_ERROR = 103, MESSAGES_COUNT = 104,
            MESSAGES_LIST = 105, SINGLE_MESSAGE = 106, TOP_LIST = 107, GAME_JOIN = 108, GAME_LEAVE = 109, GAME_START = 110,
            ENERGY = 111, DAILY_BONUS = 112, PAYD_BONUS = 113, SHOP_PRESENTS = 115, PAYMENT_ACCEPT = 116,
            GAME_INFO = 117, TURN = 118, UPDATE_TIMER = 119, MONEY_CHANGE = 120, CARD_INFO = 121, COMPASS = 122,
            RECKET = 123, RAID_RESULT = 124, UNJAIL_DICE_RESULT = 125, PAY_FOR_UNJAIL_RESULT = 126, EXCHANGE_APPLY = 127,
            ERROR = 129, GAME_END = 131, CLOSE_GAME = 132;

    /**
     * Together with System.nanoTime, keeps logins unique even when two users are made in the same
     * nanosecond.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    public static class User {
        public int uid;
        public String login;
        public String name;
        public String password = "secret";
    }

    private Server() {
    }

    /**
     * Main.context stays null until Main has run, so a second call, from any test class in this
     * JVM, does nothing; synchronized stops two threads launching it twice.
     */
    public static synchronized void start() {
        if (Main.context == null) {
            System.setProperty("game.port", String.valueOf(PORT));
            Main.main(new String[0]);
        }
    }

    public static <T> T bean(Class<T> type) {
        start();
        return Main.context.getBean(type);
    }

    public static DBManager db() {
        return bean(DBManager.class);
    }

    /** A new user row; columns is an optional SQL fragment such as "money_game=500, energy=2". */
    public static User user(String columns) {
        User user = new User();
        user.login = "test" + System.nanoTime() + "_" + counter.incrementAndGet();
        // Reads the counter just incremented for the login, so the name usually carries the same
        // number unless another thread incremented in between.
        user.name = "User" + counter.get();
        db().insert("INSERT INTO user (login, password, name, money_game, energy, energyMax) VALUES ('" + user.login
                + "', 'secret', '" + user.name + "', 100000, 2, 2)");
        user.uid = (int) number("SELECT uid FROM user WHERE login='" + user.login + "'");
        if (columns != null) {
            db().insert("UPDATE user SET " + columns + " WHERE uid=" + user.uid);
        }
        return user;
    }

    /** Connects and logs the user in; returns once his own user data arrived. */
    public static TestClient login(User user) throws IOException {
        TestClient client = new TestClient(PORT);
        client.send(LOGIN, user.login, user.password);
        while (true) {
            TestClient.Packet packet = client.expect(USER_DATA);
            if (((Integer) packet.get(0)) == user.uid) {
                return client;
            }
        }
    }

    /** Players sat at a full table and their running game. */
    public static class Table {
        public User[] users;
        public TestClient[] clients;
        public monopoly.game.Game game;

        /** The client of the player whose turn it is. */
        public TestClient current() {
            // The current player is found by matching its connectionId against the users' uids.
            int uid = game.gameData.currentPlayer.connection.connectionId;
            for (int i = 0; i < users.length; i++) {
                if (users[i].uid == uid) {
                    return clients[i];
                }
            }
            throw new AssertionError("no current player");
        }
    }

    /** Logs in players (3, 4 or 5) and sits them at the first table of that size (stake 100); returns when the game made its first roll. */
    public static Table table(int players) throws Exception {
        Table table = new Table();
        table.users = new User[players];
        table.clients = new TestClient[players];
        for (int i = 0; i < players; i++) {
            table.users[i] = user(null);
            table.clients[i] = login(table.users[i]);
        }
        for (int i = 0; i < players; i++) {
            table.clients[i].send(JOIN_MATCH, players - 3, i);
        }
        await(() -> gameOf(table.users[0].uid) != null);
        table.game = gameOf(table.users[0].uid);
        for (TestClient client : table.clients) {
            client.expect(TURN);
        }
        return table;
    }

    /** The running game the user plays in, or null. */
    public static monopoly.game.Game gameOf(int uid) {
        // Games whose gameData is still null have not started and are skipped.
        for (monopoly.game.Game game : bean(monopoly.game.GameFactory.class).activeGames) {
            if (game.gameData != null && game.gameData.getPlayer(uid) != null) {
                return game;
            }
        }
        return null;
    }

    /**
     * Reads the first column of the first row as a long; an SQLException is rethrown unchecked
     * with the query as message.
     */
    public static long number(String sql) {
        try (ResultSet result = db().query(sql)) {
            result.next();
            return result.getLong(1);
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    /**
     * The HTTP panel listens on the fixed port 6789, not on PORT.
     */
    public static String http(String pathAndQuery) throws IOException, InterruptedException {
        start();
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:6789/" + pathAndQuery)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Posts the body to the panel's root path and returns the answer text.
     */
    public static String httpPost(String body) throws IOException, InterruptedException {
        start();
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:6789/"))
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Waits until the condition holds (state changed by a session thread). */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Checks every 20 ms and fails after about 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
