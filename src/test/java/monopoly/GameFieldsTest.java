/*
 * Plays field actions in a real three-player game and checks both the packets the clients get and
 * the shared Game state. Before each test a new table is made, and a is the client whose uid
 * matches the current player. b and c are the next two clients in table order, wrapping round. a
 * and b get one million money so that price changes are easy to read. Money and ownership are
 * checked with Server.await, since the state may change after the broadcast has arrived. Refusals
 * reach only the acting client as ERROR [code, field index].
 */
package monopoly;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.Game;
import monopoly.game.data.Field;
import monopoly.game.data.PlayerData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Field deals, exchange, draw and raid, over TCP in a running game of three. */
class GameFieldsTest {

    private Server.Table table;
    private Game game;
    private TestClient a, b, c; // a: the player whose turn it is
    private int ua, ub, uc;
    private PlayerData pa, pb, pc;

    @BeforeEach
    void sitDown() throws Exception {
        table = Server.table(3);
        game = table.game;
        // A one-minute turn keeps the turn with a while the test runs.
        game.turnTimer.start(60000);
        int i = 0;
        // Stops at the client whose uid is the current player's connection id, which is expected
        // to be one of the three.
        while (table.users[i].uid != game.gameData.currentPlayer.connection.connectionId) {
            i++;
        }
        a = table.clients[i];
        b = table.clients[(i + 1) % 3];
        c = table.clients[(i + 2) % 3];
        ua = table.users[i].uid;
        ub = table.users[(i + 1) % 3].uid;
        uc = table.users[(i + 2) % 3].uid;
        pa = game.gameData.getPlayer(ua);
        pb = game.gameData.getPlayer(ub);
        pc = game.gameData.getPlayer(uc);
        pa.money = 1000000;
        pb.money = 1000000;
    }

    @AfterEach
    void leave() throws IOException {
        // Closing every client after each test keeps the next table free of old connections.
        for (TestClient client : table.clients) {
            client.close();
        }
    }

    private Field field(int index) {
        return game.gameField.getFieldData(index);
    }

    /** The players other than a get the packet with these values. */
    private void othersGet(int id, Object... values) throws IOException {
        assertEquals(List.of(values), b.expect(id).values);
        assertEquals(List.of(values), c.expect(id).values);
    }

    /**
     * Reads the next ERROR packet on a and compares its two values.
     */
    private void error(int code, int fieldIndex) throws IOException {
        assertEquals(List.of(code, fieldIndex), a.expect(Server.ERROR).values);
    }

    @Test
    void buy() throws Exception {
        pa.currentField = 1; // tekirdag, 60000
        a.send(Server.BUY);
        othersGet(Server.BUY, ua);
        // Buying field 1 takes its 60000 price.
        Server.await(() -> pa.money == 1000000 - 60000);
        assertSame(pa, field(1).getOwner());
        assertTrue(pa.ownFields.contains(field(1)));
    }

    @Test
    void upgrade() throws Exception {
        pa.addOwnField(field(1));
        a.send(Server.UPGRADE, 1);
        othersGet(Server.UPGRADE, ua, 1);
        Server.await(() -> field(1).level == 1);
        // Level 0 to 1 costs 50000; level 4 to 5 then costs 100000.
        assertEquals(1000000 - 50000, pa.money);
        field(1).level = 4; // the last step costs the holding price
        a.send(Server.UPGRADE, 1);
        othersGet(Server.UPGRADE, ua, 1);
        Server.await(() -> field(1).level == 5);
        assertEquals(1000000 - 50000 - 100000, pa.money);
    }

    @Test
    void sell() throws Exception {
        pa.addOwnField(field(1));
        pa.addOwnField(field(3));
        field(1).level = 2;
        // Fields 1 and 3 together form a monopoly, so selling one of them must break it.
        assertTrue(field(1).isMonopoly());
        a.send(Server.SELL, 1); // a level down for half the upgrade price
        othersGet(Server.SELL, ua, 1);
        // A sell also sends a an UPDATE_TIMER that starts with its own uid.
        assertEquals(ua, a.expect(Server.UPDATE_TIMER).get(0));
        Server.await(() -> field(1).level == 1);
        // Level 2 to 1 gives back 25000, half of the 50000 upgrade; freeing field 3 then adds
        // 30000.
        assertEquals(1000000 + 25000, pa.money);
        assertSame(pa, field(1).getOwner());
        a.send(Server.SELL, 3); // level 0: the field is freed for half its buy price
        othersGet(Server.SELL, ua, 3);
        Server.await(() -> field(3).getOwner() == null);
        assertEquals(1000000 + 25000 + 30000, pa.money);
        assertFalse(pa.ownFields.contains(field(3)));
        assertFalse(field(1).isMonopoly());
        assertTrue(pa.ownMonopolies.isEmpty());
    }

    @Test
    void mortgageAndRepurchase() throws Exception {
        pa.addOwnField(field(6)); // sivas, 100000
        a.send(Server.MORTGAGE, 6);
        othersGet(Server.MORTGAGE, ua, 6);
        // Mortgaging field 6 pays 50000, half its 100000 price; buying it back costs the full
        // 100000.
        Server.await(() -> pa.money == 1000000 + 50000);
        assertTrue(field(6).getMortgage());
        a.send(Server.REPURCHASE, 6);
        othersGet(Server.REPURCHASE, ua, 6);
        Server.await(() -> pa.money == 1000000 + 50000 - 100000);
        assertFalse(field(6).getMortgage());
        assertSame(pa, field(6).getOwner());
    }

    /** Buy, upgrade and sell refused with their error codes; a player whose turn it is not is ignored. */
    @Test
    void fieldErrorsAndTurnRule() throws Exception {
        pa.currentField = 3;
        // b does not have the turn, so for 300 ms no client may get BUY or ERROR.
        b.send(Server.BUY);
        for (TestClient client : table.clients) {
            assertNull(client.poll(300, Server.BUY, Server.ERROR));
        }
        assertNull(field(3).getOwner());
        pa.money = 1000;
        // Each refusal is tied to its setup: 3 when money is below the price, 1 on field 2, 2 on a
        // field b owns, 4 when selling b's field, 12 upgrading field 2, 11 upgrading field 6, 10
        // upgrading b's field 1, 9 upgrading field 7, which a owns alone.
        a.send(Server.BUY);
        error(3, 3);
        pa.currentField = 2; // "Pay and go"
        a.send(Server.BUY);
        error(1, 2);
        pb.addOwnField(field(1));
        pa.currentField = 1;
        a.send(Server.BUY);
        error(2, 1);
        a.send(Server.SELL, 1);
        error(4, 1);
        a.send(Server.UPGRADE, 2);
        error(12, 2);
        a.send(Server.UPGRADE, 6);
        error(11, 6);
        a.send(Server.UPGRADE, 1);
        error(10, 1);
        pa.addOwnField(field(7));
        a.send(Server.UPGRADE, 7);
        error(9, 7);
        assertNull(b.poll(300, Server.BUY, Server.UPGRADE, Server.SELL));
        assertEquals(1000, pa.money);
        assertNull(field(3).getOwner());
        assertSame(pb, field(1).getOwner());
        assertEquals(0, field(7).level);
    }

    @Test
    void exchangeOfferAndAccept() throws Exception {
        pa.addOwnField(field(1));
        pa.addOwnField(field(6));
        pb.addOwnField(field(3));
        // The offer is the target uid, the money b gives (10000), the money a gives (50000), the
        // fields a wants and the fields a gives; a pays 50000 − 10000 = 40000 net.
        a.send(Server.EXCHANGE, ub, 10000, 50000, List.of(3), List.of(6));
        assertEquals(List.of(ua, 10000, 50000, List.of(3), List.of(6)), b.expect(Server.EXCHANGE).values);
        assertNull(c.poll(200, Server.EXCHANGE));
        b.send(Server.EXCHANGE_ACCEPT);
        for (TestClient client : table.clients) {
            // EXCHANGE_APPLY reaches all three clients with the accepting uid ahead of the offer's
            // values.
            assertEquals(List.of(ub, ua, 10000, 50000, List.of(3), List.of(6)), client.expect(Server.EXCHANGE_APPLY).values);
        }
        assertEquals(1000000 - 40000, pa.money);
        assertEquals(1000000 + 40000, pb.money);
        assertSame(pa, field(3).getOwner());
        assertSame(pb, field(6).getOwner());
        assertFalse(pa.ownFields.contains(field(6)));
        assertTrue(field(1).isMonopoly()); // a now holds tekirdag and canakkale
        assertTrue(pa.ownMonopolies.contains(field(1).group));
        b.send(Server.EXCHANGE_ACCEPT);
        assertNull(a.poll(300, Server.EXCHANGE_APPLY), "an offer is taken once");
        assertEquals(1000000 + 40000, pb.money);
    }

    @Test
    void exchangeErrorsAndCancel() throws Exception {
        pa.addOwnField(field(6));
        pc.addOwnField(field(3));
        a.send(Server.EXCHANGE, ub, 0, 0, List.of(3), List.of()); // 3 is c's, not b's
        error(5, 3);
        a.send(Server.EXCHANGE, ub, 0, 0, List.of(), List.of(7)); // 7 is nobody's
        error(6, 7);
        assertNull(b.poll(300, Server.EXCHANGE));
        a.send(Server.EXCHANGE, ub, 0, 1000, List.of(), List.of(6));
        assertEquals(ua, b.expect(Server.EXCHANGE).get(0));
        b.send(Server.EXCHANGE_CANCEL);
        // The cancel reaches a as an EXCHANGE_CANCEL with no values.
        assertEquals(List.of(), a.expect(Server.EXCHANGE_CANCEL).values);
        assertSame(pa, field(6).getOwner());
        assertEquals(1000000, pb.money);
    }

    @Test
    void exchangeOfferLapsesWithTheTurn() throws Exception {
        pa.addOwnField(field(6));
        a.send(Server.EXCHANGE, ub, 0, 50000, List.of(), List.of(6));
        assertEquals(ua, b.expect(Server.EXCHANGE).get(0));
        // Cleared so that END_TURN passes the turn on, as the TURN check expects.
        pa.lastTurnDouble = false;
        a.send(Server.END_TURN);
        // The next player in the turn queue gets TURN; the open offer must lapse with it.
        assertEquals(game.gameData.turnQueue.nextOf(pa).connection.connectionId, b.expect(Server.TURN).get(0));
        int moneyA = pa.money, moneyB = pb.money;
        b.send(Server.EXCHANGE_ACCEPT);
        assertNull(a.poll(300, Server.EXCHANGE_APPLY));
        assertSame(pa, field(6).getOwner());
        assertEquals(moneyA, pa.money);
        assertEquals(moneyB, pb.money);
    }

    @Test
    void drawPollAndAccept() throws Exception {
        a.send(Server.DRAW_POLL); // three players: no poll, and an accept does not end the game
        assertNull(b.poll(300, Server.DRAW_POLL));
        b.send(Server.DRAW_ACCEPT);
        assertNull(b.poll(500, Server.GAME_END));
        assertFalse(game.isEnd);

        // With c out, two players are left, so the poll goes to b only.
        game.onLose(pc);
        a.send(Server.DRAW_POLL);
        assertEquals(List.of(ua), b.expect(Server.DRAW_POLL).values);
        assertNull(c.poll(200, Server.DRAW_POLL));
        a.send(Server.DRAW_ACCEPT);
        Thread.sleep(300);
        assertFalse(game.isEnd, "the player who asked can't accept for the other");
        ApplicationData users = Server.bean(ApplicationData.class);
        int moneyA = users.getUserById(ua).getMoney_game(), moneyB = users.getUserById(ub).getMoney_game();
        b.send(Server.DRAW_ACCEPT);
        for (TestClient client : new TestClient[] {a, b}) {
            Map<Object, List<Object>> ends = new HashMap<>();
            while (ends.size() < 3) {
                TestClient.Packet end = client.expect(Server.GAME_END);
                ends.put(end.get(0), end.values);
            }
            // Each remaining client gets GAME_END for all three uids: a and b as [uid, 1, half the
            // stake], and c with 2 in the second slot.
            assertEquals(List.of(ua, 1, game.stake / 2), ends.get(ua));
            assertEquals(List.of(ub, 1, game.stake / 2), ends.get(ub));
            assertEquals(2, ends.get(uc).get(1));
        }
        Server.await(() -> game.isEnd);
        // The draw count reaches the database later, so it is awaited.
        Server.await(() -> Server.number("SELECT drawCount FROM user WHERE uid=" + ub) == 1);
        assertEquals(1, Server.number("SELECT drawCount FROM user WHERE uid=" + ua));
        assertEquals(moneyA + game.stake / 2, Server.number("SELECT money_game FROM user WHERE uid=" + ua));
        assertEquals(moneyB + game.stake / 2, Server.number("SELECT money_game FROM user WHERE uid=" + ub));
    }

    @Test
    void raid() throws Exception {
        // With mafiaBonusActive off, a raid gives no result to anyone.
        UserData user = Server.bean(ApplicationData.class).getUserById(ua);
        user.mafiaBonusActive = false;
        a.send(Server.RAID);
        for (TestClient client : table.clients) {
            assertNull(client.poll(300, Server.RAID_RESULT));
        }
        // a takes every type 1 field except field 1, so field 1 is left free.
        for (Field field : game.gameField.fieldsList) {
            if (field.type == 1 && field.index != 1) {
                pa.addOwnField(field);
            }
        }
        user.mafiaBonusActive = true;
        a.send(Server.RAID); // the only field to raid: the free tekirdag (1, 60000)
        List<Object> result = a.expect(Server.RAID_RESULT).values;
        assertEquals(List.of(ua, 1), result.subList(0, 2));
        othersGet(Server.RAID_RESULT, result.toArray());
        // Result 1 means a gets field 1 at no cost; result 0 means a pays its 60000 price and the
        // field stays free, and a is then given field 1 for the next step.
        if ((Integer) result.get(2) == 1) {
            assertSame(pa, field(1).getOwner());
            assertEquals(1000000, pa.money);
        } else {
            assertEquals(0, result.get(2));
            assertNull(field(1).getOwner());
            assertEquals(1000000 - 60000, pa.money);
            pa.addOwnField(field(1));
        }
        a.send(Server.RAID); // nothing left to raid
        // With nothing to raid, the result is [0, 0, -1].
        assertEquals(List.of(0, 0, -1), a.expect(Server.RAID_RESULT).values);

        // b holds tekirdag without a bonus: a's bonus adds to a's dice alone, so a wins most raids
        Server.bean(ApplicationData.class).getUserById(ub).bonusBonusActive = false;
        user.bonusBonusActive = true;
        pa.removeOwnField(field(1));
        pb.addOwnField(field(1));
        int won = 0;
        // Each win hands field 1 back to b, so all 200 raids are against b; more than 120 wins
        // means over 60%.
        for (int i = 0; i < 200; i++) {
            a.send(Server.RAID);
            if ((Integer) a.expect(Server.RAID_RESULT).get(2) == 1) {
                won++;
                pa.removeOwnField(field(1));
                pb.addOwnField(field(1));
            }
        }
        assertTrue(won > 120, "won " + won + " of 200");
    }
}
