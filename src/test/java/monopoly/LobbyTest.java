/*
 * Tests login and the lobby over TCP against one server started for the whole class. Each test
 * makes its own users with column overrides and logs them in. It checks the packets received, the
 * database rows, and the server's cached UserData, matches and sessions. All logged-in users share
 * the lobby session (-2), so packets caused by other tests' users can arrive. Helpers such as
 * until and expectValues therefore skip packets of the same id until the expected one comes.
 */
package monopoly;

import static monopoly.Server.*;
import static org.junit.jupiter.api.Assertions.*;

import core.net.Session;
import core.threading.SessionManager;

import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.lobby.matchMaker.Match;
import monopoly.lobby.matchMaker.GameMatchController;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Login and everything the lobby does, as TCP clients. */
class LobbyTest {

    /**
     * One hour in milliseconds, used for ban, bonus-expiry and energy times.
     */
    private static final long HOUR = 3600_000L;

    @BeforeAll
    static void startServer() {
        Server.start();
    }

    private static UserData cached(int uid) {
        return bean(ApplicationData.class).getUserById(uid);
    }

    private static Session session(int id) {
        return bean(SessionManager.class).getSession(id);
    }

    private static Match match(int id) {
        return bean(GameMatchController.class).getMatch(id);
    }

    private static String text(String sql) throws Exception {
        // Reads the first column of the first row, so callers must select a single value.
        try (ResultSet result = db().query(sql)) {
            result.next();
            return result.getString(1);
        }
    }

    /** The next packet of that id whose value at index is value (others of that id are skipped). */
    private static TestClient.Packet until(TestClient client, int id, int index, Object value) throws Exception {
        // Never returns null. It ends only with a match, or when expect itself fails.
        while (true) {
            TestClient.Packet packet = client.expect(id);
            if (value.equals(packet.get(index))) {
                return packet;
            }
        }
    }

    /** Waits for the packet of that id with exactly these values (others are skipped). */
    private static void expectValues(TestClient client, int id, Object... values) throws Exception {
        // Compares the whole value list, so a packet with the same id but other values is skipped.
        while (!client.expect(id).values.equals(List.of(values))) {
        }
    }

    private static void expectChat(TestClient client, int userId, String message) throws Exception {
        TestClient.Packet packet = until(client, CHAT, 2, message);
        // Chat packets are laid out as sender uid, -2 and the text. Server lines such as arrivals
        // use -1 as sender.
        assertEquals(List.of(userId, -2, message), packet.values);
    }

    /** The uids of a list of [uid, name, photo_url, level, money_game, winCount]... */
    private static List<Object> uids(Object users) {
        List<Object> list = new ArrayList<>();
        // Users are sent as one flat list of six values each, so every sixth value starting at 0
        // is a uid.
        for (int i = 0; i < ((List<?>) users).size(); i += 6) {
            list.add(((List<?>) users).get(i));
        }
        return list;
    }

    private static long dayMillis(int daysAgo) {
        // Noon on that day in the system zone keeps the time on the right calendar day whatever
        // the current hour.
        return LocalDate.now().minusDays(daysAgo).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    void loginRefusedWithReasonThenAccepted() throws Exception {
        long now = System.currentTimeMillis();
        User user = user("money_game=1234, level=3");
        // A ban still running refuses login with code 2, while one that ended an hour ago lets the
        // user in, as checked at the end.
        User banned = user("ban_time=" + (now + HOUR));
        User banOver = user("ban_time=" + (now - HOUR));
        try (TestClient client = new TestClient(PORT); TestClient bannedClient = new TestClient(PORT)) {
            // A wrong password and an unknown login both get code 1 and create no lobby entry.
            client.send(LOGIN, user.login, "wrong");
            assertEquals(List.of(1), client.expect(LOGIN_ERROR).values);
            client.send(LOGIN, "nobody" + System.nanoTime(), "secret");
            assertEquals(List.of(1), client.expect(LOGIN_ERROR).values);
            assertNull(session(-2).get(user.uid));

            bannedClient.send(LOGIN, banned.login, banned.password);
            assertEquals(List.of(2), bannedClient.expect(LOGIN_ERROR).values);
            assertNull(session(-2).get(banned.uid));

            // the refused connection may try again
            client.send(LOGIN, user.login, user.password);
            TestClient.Packet data = until(client, USER_DATA, 0, user.uid);
            // The first five USER_DATA values include the overridden money 1234 and level 3.
            assertEquals(List.of(user.uid, user.name, 0, 1234, 3), data.values.subList(0, 5));
            assertEquals(List.of(user.uid, List.of()), client.expect(FRIENDS).values);
            assertNotNull(session(-2).get(user.uid));
            assertNull(session(-1).get(user.uid));
            assertTrue(number("SELECT lastVisitDate FROM user WHERE uid=" + user.uid) >= now, "the visit is stored at login");
        }
        login(banOver).close();
    }

    @Test
    void arrivalAndDepartureSeenByOthers() throws Exception {
        User stayer = user(null);
        User comer = user(null);
        try (TestClient stays = login(stayer)) {
            TestClient comes = login(comer);
            // Those already in the lobby get the newcomer's data and a server chat line with his
            // name.
            assertEquals(comer.name, until(stays, USER_DATA, 0, comer.uid).get(1));
            expectChat(stays, -1, comer.name + " geldi");
            // the newcomer gets the data of those already there
            assertEquals(stayer.name, until(comes, USER_DATA, 0, stayer.uid).get(1));

            comes.send(JOIN_MATCH, 9, 2);
            // Joining match 9 at seat 2 is broadcast as uid, match and seat.
            assertEquals(List.of(comer.uid, 9, 2), until(stays, GAME_JOIN, 0, comer.uid).values);
            comes.close();
            // Dropping the connection leaves the match, sent with seat 0, and also leaves the
            // lobby session.
            assertEquals(List.of(comer.uid, 9, 0), until(stays, GAME_LEAVE, 0, comer.uid).values);
            expectChat(stays, -1, comer.name + " oyundan çekti gitti...");
            assertFalse(match(9).isContainsPlayer(cached(comer.uid)));
            assertNull(session(-2).get(comer.uid));
        }
    }

    @Test
    void lobbyChatAndBacklog() throws Exception {
        User talker = user(null);
        User muted = user("chat_ban_time=" + (System.currentTimeMillis() + HOUR));
        try (TestClient talks = login(talker); TestClient mutes = login(muted)) {
            for (int i = 0; i <= 5; i++) {
                if (i == 4) {
                    // a chat-banned user is neither heard nor logged
                    mutes.send(LOBBY_CHAT, "yasak");
                    // The top-list round trip makes sure the server has handled the muted line
                    // before the short poll looks for it.
                    mutes.send(REQUEST_TOP_LIST, 0, 10);
                    mutes.expect(TOP_LIST);
                    TestClient.Packet heard = talks.poll(200, CHAT);
                    assertTrue(heard == null || !"yasak".equals(heard.get(2)));
                }
                talks.send(LOBBY_CHAT, "merhaba " + i);
                expectChat(talks, talker.uid, "merhaba " + i);
                expectChat(mutes, talker.uid, "merhaba " + i);
            }

            // a later arrival gets the welcome and the last five lines
            try (TestClient later = login(user(null))) {
                List<Object> backlog = new ArrayList<>();
                while (backlog.size() < 6) {
                    TestClient.Packet chat = later.expect(CHAT);
                    if (((String) chat.get(2)).startsWith("Hoş Geldiniz - Lobide bekleyen ")) {
                        backlog.add("welcome");
                    } else if (!chat.get(0).equals(-1)) {
                        backlog.add(chat.get(0) + ": " + chat.get(2));
                    }
                }
                List<Object> last = new ArrayList<>(List.of("welcome"));
                for (int i = 1; i <= 5; i++) {
                    last.add(talker.uid + ": merhaba " + i);
                }
                assertEquals(last, backlog);
            }
        }
    }

    @Test
    void energyRegeneratedOverTime() throws Exception {
        long now = System.currentTimeMillis();
        // Energy comes back one unit every three hours, up to energyMax. Seven hours would give 2
        // units, which is also the cap of 2. The next regeneration is then at least three hours
        // away.
        User empty = user("energy=0, energyMax=2, lastEnergyRegenTime=" + (now - 7 * HOUR));
        // Four hours give one unit. The leftover hour is kept by storing the regeneration time as
        // now minus one hour.
        User partly = user("energy=0, energyMax=3, lastEnergyRegenTime=" + (now - 4 * HOUR));
        User recent = user("energy=1, energyMax=2, lastEnergyRegenTime=" + (now - HOUR));
        try (TestClient client = login(empty)) {
            TestClient.Packet energy = client.expect(ENERGY);
            assertEquals(List.of(2, 2), energy.values.subList(0, 2));
            assertTrue((Long) energy.get(2) >= now + 3 * HOUR);
            assertEquals(2, number("SELECT energy FROM user WHERE uid=" + empty.uid));
            assertTrue(number("SELECT lastEnergyRegenTime FROM user WHERE uid=" + empty.uid) >= now);
        }
        try (TestClient client = login(partly)) {
            assertEquals(List.of(1, 3), client.expect(ENERGY).values.subList(0, 2));
            assertEquals(1, number("SELECT energy FROM user WHERE uid=" + partly.uid));
            assertEquals(now - HOUR, number("SELECT lastEnergyRegenTime FROM user WHERE uid=" + partly.uid), "the hour past the regeneration counts");
        }
        try (TestClient client = login(recent)) {
            // Waits for SHOP_PRESENTS so the short poll for ENERGY starts only after that login
            // packet has come.
            client.expect(SHOP_PRESENTS);
            assertNull(client.poll(100, ENERGY));
            assertEquals(1, number("SELECT energy FROM user WHERE uid=" + recent.uid));
            // three hours pass while he waits in the lobby
            cached(recent.uid).lastEnergyRegenTime -= 3 * HOUR;
            assertEquals(List.of(2, 2), client.expect(ENERGY).values.subList(0, 2));
            assertEquals(2, number("SELECT energy FROM user WHERE uid=" + recent.uid));
        }
    }

    private static List<Object> dailyBonusAtLogin(User user) throws Exception {
        try (TestClient client = login(user)) {
            // The packet holds the day count, the bonus and the new money, and the first and last
            // are checked against the user row.
            List<Object> bonus = client.expect(DAILY_BONUS).values;
            assertEquals(bonus.get(2), (int) number("SELECT money_game FROM user WHERE uid=" + user.uid));
            assertEquals(bonus.get(0), (int) number("SELECT dayLoginIn FROM user WHERE uid=" + user.uid));
            return bonus;
        }
    }

    @Test
    void dailyBonus() throws Exception {
        long before = System.currentTimeMillis();
        User user = user(null);
        // A new user gets day 1 and 500, bringing his money to 100500.
        assertEquals(List.of(1, 500, 100500), dailyBonusAtLogin(user));
        assertTrue(number("SELECT dailyBonusLastReceivedDate FROM user WHERE uid=" + user.uid) >= before);
        // the same day again: none
        try (TestClient again = login(user)) {
            again.expect(SHOP_PRESENTS);
            assertNull(again.poll(100, DAILY_BONUS));
            assertEquals(100500, number("SELECT money_game FROM user WHERE uid=" + user.uid));
        }
        // days in a row: 500 a day, at most five days' worth; a gap starts again at one
        assertEquals(List.of(3, 1500, 101500), dailyBonusAtLogin(user("dayLoginIn=2, dailyBonusLastReceivedDate=" + dayMillis(1))));
        assertEquals(List.of(8, 2500, 102500), dailyBonusAtLogin(user("dayLoginIn=7, dailyBonusLastReceivedDate=" + dayMillis(1))));
        assertEquals(List.of(1, 500, 100500), dailyBonusAtLogin(user("dayLoginIn=4, dailyBonusLastReceivedDate=" + dayMillis(3))));
    }

    @Test
    void paidBonusesExpiry() throws Exception {
        long now = System.currentTimeMillis();
        User user = user("vipBonusExpiredDate=" + (now - HOUR) + ", mafiaBonusExpiredDate=" + (now + HOUR)
                + ", bonusBonusExpiredDate=" + (now + HOUR));
        try (TestClient client = login(user)) {
            // PAYD_BONUS carries the vip, mafia and bonus expiry times and then the uid. Only the
            // bonuses whose expiry is still ahead are active.
            assertEquals(List.of(now - HOUR, now + HOUR, now + HOUR, user.uid), until(client, PAYD_BONUS, 3, user.uid).values);
            UserData data = cached(user.uid);
            assertEquals(List.of(false, true, true), List.of(data.vipBonusActive, data.mafiaBonusActive, data.bonusBonusActive));
            // the next one to arrive sees the flags in his user data
            try (TestClient other = login(user(null))) {
                // The three flags appear as 0 or 1 at indexes 17 to 19 of the user's USER_DATA.
                assertEquals(List.of(0, 1, 1), until(other, USER_DATA, 0, user.uid).values.subList(17, 20));
            }
        }
        // the mafia bonus ran out before he comes back
        cached(user.uid).mafiaBonusExpiredDate = now - 1;
        try (TestClient client = login(user)) {
            assertEquals(now - 1, until(client, PAYD_BONUS, 3, user.uid).get(1));
            assertFalse(cached(user.uid).mafiaBonusActive);
            assertTrue(cached(user.uid).bonusBonusActive);
        }
    }

    @Test
    void seatsAndFullTableStartsGameAndSpendsEnergy() throws Exception {
        User watcher = user(null);
        User[] players = {user(null), user(null), user(null)};
        TestClient[] clients = new TestClient[3];
        try (TestClient watches = login(watcher)) {
            for (int i = 0; i < 3; i++) {
                clients[i] = login(players[i]);
            }
            // Joining and leaving match 12 is broadcast. A user arriving while the seat is taken
            // is told who sits where.
            clients[0].send(JOIN_MATCH, 12, 1);
            assertEquals(List.of(players[0].uid, 12, 1), until(watches, GAME_JOIN, 0, players[0].uid).values);
            assertTrue(match(12).isContainsPlayer(cached(players[0].uid)));
            // a newcomer is told who sits where
            try (TestClient later = login(user(null))) {
                assertEquals(List.of(players[0].uid, 12, 1), until(later, GAME_JOIN, 0, players[0].uid).values);
            }
            clients[0].send(LEAVE_MATCH);
            expectValues(watches, GAME_LEAVE, players[0].uid, 12, 0);
            assertFalse(match(12).isContainsPlayer(cached(players[0].uid)));

            // match 6: three seats, stake 1000
            List<Object> uids = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                // Seats 2, 1 and 0 are filled in turn. The third seat starts the game, and
                // GAME_START lists the uids in join order with their seats.
                clients[i].send(JOIN_MATCH, 6, 2 - i);
                expectValues(watches, GAME_JOIN, players[i].uid, 6, 2 - i);
                uids.add(players[i].uid);
            }
            TestClient.Packet start = watches.expect(GAME_START);
            int gameId = (Integer) start.get(1);
            assertEquals(List.of(6, gameId, uids, List.of(2, 1, 0)), start.values);
            for (TestClient client : clients) {
                assertEquals(start.values, client.expect(GAME_START).values);
                // Starting a game spends one energy of the two.
                assertEquals(List.of(1, 2), client.expect(ENERGY).values.subList(0, 2));
                client.expect(TURN);
            }
            monopoly.game.Game game = gameOf(players[0].uid);
            assertEquals(gameId, game.gameId);
            // The game's stake is 3000, three players times the 1000 stored as the games row's
            // stake.
            assertEquals(3000, game.stake);
            await(() -> match(6).getPlayersList().isEmpty());
            for (User player : players) {
                assertNotNull(session(gameId).get(player.uid));
                assertNull(session(-2).get(player.uid));
                // The login bonus gives 100500, and the 1000 stake leaves 99500.
                assertEquals(99500, number("SELECT money_game FROM user WHERE uid=" + player.uid));
                assertEquals(1, number("SELECT energy FROM user WHERE uid=" + player.uid));
                assertEquals(1, number("SELECT gamesPlayed FROM user WHERE uid=" + player.uid));
            }
            String where = " FROM games WHERE player0=" + players[0].uid;
            assertEquals(players[0].uid + " " + players[1].uid + " " + players[2].uid, text("SELECT playersIds" + where));
            assertEquals(List.of(1000L, 3L, 0L, (long) players[2].uid), List.of(number("SELECT stake" + where),
                    number("SELECT size" + where), number("SELECT stakeType" + where), number("SELECT player2" + where)));
        } finally {
            for (TestClient client : clients) {
                if (client != null) {
                    client.close();
                }
            }
        }
    }

    @Test
    void offlineMessages() throws Exception {
        User sender = user(null);
        User receiver = user(null);
        User offline = user(null);
        try (TestClient sends = login(sender); TestClient receives = login(receiver)) {
            sends.send(SEND_MESSAGE, receiver.uid, "selam");
            // A pushed message is six values: id, sender, receiver, 0, date and text.
            assertEquals("selam", ((List<?>) receives.expect(SINGLE_MESSAGE).get(0)).get(5));
            // The pauses give each message a later timestamp than the one before.
            Thread.sleep(5);
            sends.send(SEND_MESSAGE, receiver.uid, "nasılsın? it's me");
            List<?> pushed = (List<?>) receives.expect(SINGLE_MESSAGE).get(0);
            long id = number("SELECT MAX(uid) FROM messages WHERE receiverId=" + receiver.uid);
            assertEquals(List.of((int) id, sender.uid, receiver.uid, 0,
                    number("SELECT date FROM messages WHERE uid=" + id), "nasılsın? it's me"), pushed);
            assertEquals("nasılsın? it's me", text("SELECT message FROM messages WHERE uid=" + id));
            Thread.sleep(5);
            sends.send(SEND_MESSAGE, offline.uid, "offline");
            Thread.sleep(5);
            receives.send(SEND_MESSAGE, sender.uid, "cevap");
            await(() -> number("SELECT COUNT(*) FROM messages WHERE senderId=" + receiver.uid) == 1);
            await(() -> number("SELECT COUNT(*) FROM messages WHERE receiverId=" + offline.uid) == 1);

            receives.send(REQUEST_MESSAGES, 0, 0, 10);
            TestClient.Packet inbox = receives.expect(MESSAGES_LIST);
            assertEquals(0, inbox.get(0));
            List<?> list = (List<?>) inbox.get(1);
            assertEquals(List.of("selam", "nasılsın? it's me"), List.of(list.get(5), list.get(11)));
            // Two messages of six values make twelve.
            assertEquals(12, list.size());

            sends.send(REQUEST_MESSAGES, 1, 1, 10);
            TestClient.Packet outbox = sends.expect(MESSAGES_LIST);
            assertEquals(1, outbox.get(0));
            list = (List<?>) outbox.get(1);
            assertEquals(List.of(sender.uid, offline.uid, "offline"), List.of(list.get(7), list.get(8), list.get(11)));
            assertEquals(12, list.size());

            // a page with no messages gets no answer: the next answer is that of the next request
            receives.send(REQUEST_MESSAGES, 1, 5, 10);
            receives.send(REQUEST_MESSAGES, 1, 0, 1);
            assertEquals("cevap", ((List<?>) receives.expect(MESSAGES_LIST).get(1)).get(5));
        }
        // Marking one message read changes the counts sent at the receiver's next login.
        db().insert("UPDATE messages SET readed=1 WHERE receiverId=" + receiver.uid + " AND message='selam'");
        try (TestClient receives = login(receiver)) {
            assertEquals(List.of(2, 1, 1), receives.expect(MESSAGES_COUNT).values);
        }
        // A user who was offline when the message was sent gets its count at login.
        try (TestClient comes = login(offline)) {
            assertEquals(List.of(1, 1, 0), comes.expect(MESSAGES_COUNT).values);
        }
    }

    @Test
    void topLists() throws Exception {
        // Seconds since the epoch is larger than the money or win count of the other test users,
        // so these two users rank at the top.
        int high = (int) (System.currentTimeMillis() / 1000);
        for (int i = 0; i < 8; i++) {
            user(null); // with the two below, enough users for a full top list of ten
        }
        User friend = user("gender='male', money_game=" + high + ", winCount=5");
        User me = user("gender='female', money_game=" + high + ", winCount=" + high + ", rankWeeklyWinRate=1, level=4");
        db().insert("INSERT INTO friends (uid, friendId) VALUES (" + me.uid + ", " + friend.uid + ")");
        try (TestClient client = login(me)) {
            assertEquals(List.of(friend.uid), uids(client.expect(FRIENDS).get(1)));
            client.send(REQUEST_TOP_LIST, 0, 10);
            List<Object> lists = client.expect(TOP_LIST).values;
            // TOP_LIST holds five lists. The second has ten users of six values each, and the loop
            // checks each entry's sixth value is not below the next one's.
            assertEquals(5, lists.size());
            assertTrue(uids(lists.get(0)).contains(me.uid));
            List<?> winRate = (List<?>) lists.get(1);
            assertEquals(60, winRate.size());
            for (int i = 11; i < winRate.size(); i += 6) {
                assertTrue((Integer) winRate.get(i - 6) >= (Integer) winRate.get(i));
            }
            assertTrue(uids(winRate).contains(me.uid));
            // List 2 holds the male friend but not the user, and list 3 holds the user but not the
            // friend.
            assertTrue(uids(lists.get(2)).contains(friend.uid));
            assertFalse(uids(lists.get(2)).contains(me.uid));
            assertTrue(uids(lists.get(3)).contains(me.uid));
            assertFalse(uids(lists.get(3)).contains(friend.uid));
            // The friends list shows the user's money as high + 500 because the daily bonus was
            // added at this login.
            assertEquals(List.of(me.uid, me.name, "", 4, high + 500, high, friend.uid, friend.name, "", 0, high, 5),
                    lists.get(4));
        }
    }
}
