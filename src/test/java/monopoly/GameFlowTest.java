/*
 * Plays a three-player game over real TCP clients. Before each test a fresh table is seated. A
 * test reaches into the live Game and GameData to place a player on a field, set flags or swap the
 * dice, then sends packets from the clients. It checks the packets the clients get, the
 * server-side player state and, when a game ends, the database rows. Helpers map a PlayerData to
 * its client through its connection uid, force a field action with land() and read the
 * MONEY_CHANGE that follows it, so most tests work out money changes as deltas from a value saved
 * just before.
 */
package monopoly;

import static monopoly.Server.*;
import static org.junit.jupiter.api.Assertions.*;

import core.net.PlayerConnection;
import core.threading.SessionManager;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.data.Field;
import monopoly.game.data.GameData;
import monopoly.game.data.PlayerData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Turns, field actions, jail, player state, game end, time-outs and coming back, over TCP. */
class GameFlowTest {

    // card id -> money change, or the field a go-to card sends to (SURPRISE 1, 2; LOVE 0, 1)
    private static final int[] SURPRISE = {0, 37, 22, -20000, -150000, 250000, 75000, 120000, 99000, 70000, -75000,
            25000, 110000, -55000, -100000, 90000, -25000, -40000, -180000, 50000, -250000};
    /**
     * card() reads SURPRISE for field 8 and LOVE for field 36, using the id sent in CARD_INFO as
     * the index.
     */
    private static final int[] LOVE = {39, 24, -120000, 3000, -20000, -80000, -40000, -50000, 150000, 20000, 70000, 100000};

    /**
     * Rebuilt before every test, so no game state carries from one test to the next.
     */
    private Table table;
    private Game game;
    private GameData data;

    @BeforeEach
    void sit() throws Exception {
        table = Server.table(3);
        game = table.game;
        data = game.gameData;
    }

    @AfterEach
    void leave() throws IOException {
        // Closes every client of the table so the next test starts only with the connections of
        // its own new table.
        for (TestClient client : table.clients) {
            client.close();
        }
    }

    private PlayerData cur() {
        return data.currentPlayer;
    }

    private PlayerData next() {
        // Turn order comes from the game's queue, not from the order of table.users, so tests must
        // ask the queue who plays next.
        return data.turnQueue.nextOf(data.currentPlayer);
    }

    private static int uid(PlayerData player) {
        return player.connection.connectionId;
    }

    /**
     * Matches on the uid carried by the player's connection; a player not found fails the test at
     * once.
     */
    private int index(PlayerData player) {
        for (int i = 0; i < table.users.length; i++) {
            if (table.users[i].uid == uid(player)) {
                return i;
            }
        }
        throw new AssertionError("not at the table");
    }

    private TestClient client(PlayerData player) {
        return table.clients[index(player)];
    }

    /** The game's dice: a generator whose next roll is (or is not) a double. */
    private static Random dice(boolean isDouble) {
        // Tries seeds 1, 2, 3... and keeps the first one whose two nextInt(6) draws agree (or
        // differ) as asked. It returns a new generator with that seed, so the next two nextInt(6)
        // draws repeat the pair just checked.
        for (long seed = 1; ; seed++) {
            Random random = new Random(seed);
            if ((random.nextInt(6) == random.nextInt(6)) == isDouble) {
                return new Random(seed);
            }
        }
    }

    /** The current player stands on the field and his client ends the animation; returns once the field action ran. */
    private TestClient land(int field) throws IOException {
        // Setting the field directly skips the move, so the field action runs for exactly this
        // field when the animation ends.
        cur().currentField = field;
        TestClient client = table.current();
        // Drops packets left over from earlier steps so the caller's expects see only what this
        // landing sends.
        client.drain();
        client.send(ANIMATION_END);
        client.expect(UPDATE_TIMER);
        return client;
    }

    /** The MONEY_CHANGE the client got: the current player's uid and money. */
    private int money(TestClient client) throws IOException {
        // Checks the packet against cur() as it is when read. The returned amount lets a test
        // subtract the money it saved before.
        TestClient.Packet packet = client.expect(MONEY_CHANGE);
        assertEquals(uid(cur()), packet.get(0));
        assertEquals(cur().money, packet.get(1));
        return (Integer) packet.get(1);
    }

    @Test
    void rollAnimationEndEndTurnTimerAndSalary() throws Exception {
        PlayerData first = cur();
        PlayerData second = next();
        TestClient client = table.current();
        // Packets from a player whose turn it is not; the poll below proves they started neither a
        // timer nor a turn.
        client(second).send(ANIMATION_END);
        client(second).send(END_TURN);
        assertNull(client.poll(300, UPDATE_TIMER, TURN), "packets of a player whose turn it is not are ignored");

        // Field 1 is an ordinary owned-field square here, so ending the animation only starts the
        // 15 s turn timer.
        first.currentField = 1;
        long before = System.currentTimeMillis();
        client.send(ANIMATION_END);
        for (TestClient each : table.clients) {
            TestClient.Packet timer = each.expect(UPDATE_TIMER);
            assertEquals(uid(first), timer.get(0));
            assertEquals(15000L, timer.get(2));
            long end = (Long) timer.get(1);
            // The end time must lie between the send time plus 15 s and the check time plus 15 s,
            // which allows for transit delay.
            assertTrue(end >= before + 15000 && end <= System.currentTimeMillis() + 15000, "timer end " + end);
        }

        int money = second.money;
        // From field 38 any roll of 2 to 12 passes the start, so the salary of 200000 is always
        // paid. For example, a total of 7 gives 38 + 7 - 40 = 5.
        second.currentField = 38;
        // Without a double the END_TURN hands the turn on instead of letting the first player roll
        // again.
        first.lastTurnDouble = false;
        client.send(END_TURN);
        for (TestClient each : table.clients) {
            assertEquals(List.of(uid(second), money + 200000), each.expect(MONEY_CHANGE).values);
            TestClient.Packet turn = each.expect(TURN);
            assertEquals(uid(second), turn.get(0));
            // The TURN packet carries both dice, so the new field can be checked without knowing
            // the roll.
            int total = (Integer) turn.get(1) + (Integer) turn.get(2);
            assertEquals(38 + total - 40, turn.get(3));
        }
        assertSame(second, cur());
        assertEquals(money + 200000, second.money);
        assertEquals(data.rollData.diceTotal + 38 - 40, second.currentField);
        assertFalse(game.turnTimer.isStop);
        assertEquals(15000L, game.turnTimer.delay);
    }

    @Test
    void rentGoesToTheOwner() throws Exception {
        PlayerData player = cur();
        PlayerData owner = next();
        Field tekirdag = game.gameField.getFieldData(1);
        owner.addOwnField(tekirdag);
        int money = player.money;
        int ownerMoney = owner.money;
        land(1);
        // A single owned field charges 2000, which the owner receives.
        assertEquals(money - 2000, player.money);
        assertEquals(ownerMoney + 2000, owner.money);

        owner.addOwnField(game.gameField.getFieldData(3));
        // Field 3 joins field 1 under the same owner, and the rent becomes 4000. After two
        // landings the player is 6000 down.
        land(1);
        assertEquals(money - 2000 - 4000, player.money, "a monopoly doubles the rent of an empty field");
        assertEquals(ownerMoney + 6000, owner.money);

        tekirdag.setMortgage(true);
        // The mortgaged field leaves both balances at their 6000 totals.
        land(1);
        assertEquals(money - 6000, player.money, "no rent on a mortgaged field");
        assertEquals(ownerMoney + 6000, owner.money);
    }

    @Test
    void fieldActions() throws Exception {
        PlayerData player = cur();
        // The server's cached UserData is read here, so changing its flag takes effect without a
        // new login.
        UserData user = bean(ApplicationData.class).getUserById(uid(player));

        user.bonusBonusActive = false;
        int before = player.money;
        assertEquals(before, money(land(23)), "no bonus without an active paid bonus");
        user.bonusBonusActive = true;
        int bonus = money(land(23)) - before;
        // The bonus is a multiple of 1000 from 0 to 300000, so only its range can be checked.
        assertTrue(bonus >= 0 && bonus <= 300000 && bonus % 1000 == 0, "bonus " + bonus);

        before = player.money;
        int tree = money(land(20)) - before;
        assertTrue(tree >= 100000 && tree <= 350000 && tree % 1000 == 0, "money tree " + tree);

        before = player.money;
        // before is not refreshed between the two lines, so field 2 costs 200000 on top of the
        // 100000 tax: before - 100000 - 200000.
        assertEquals(before - 100000, money(land(38)), "tax");
        assertEquals(before - 300000, money(land(2)), "negative bonus");

        // The compass moves the player to another field, and that field sends its own
        // UPDATE_TIMER, which is awaited below.
        TestClient client = land(4);
        TestClient.Packet compass = client.expect(COMPASS);
        int target = (Integer) compass.get(1);
        assertEquals(uid(player), compass.get(0));
        assertNotEquals(4, target);
        assertNotNull(game.gameField.getFieldData(target).getPriceData(), "compass moves to a field that can be owned");
        assertEquals(target, player.currentField);
        client.expect(UPDATE_TIMER);

        // Card ids 1 and 2 of SURPRISE and 0 and 1 of LOVE send the player to a field; the other
        // ids change money.
        card(8, SURPRISE, 1);
        card(36, LOVE, 0);

        land(10);
        // The client reused here is the one returned by the last land(); land(10) was called only
        // for its effect.
        int racket = (Integer) client.expect(RECKET).get(0);
        assertTrue(racket >= 50000 && racket <= 200000 && racket % 10000 == 0, "racket " + racket);
        assertNull(client(next()).poll(200, RECKET), "only the player on the racket field is asked");
        before = player.money;
        // Answer 0 pays the demanded amount.
        client.send(RECKET_ANSWER, 0);
        assertEquals(before - racket, money(client), "paid");

        land(12);
        before = player.money;
        client.send(RISK_CHOOSE, 1, 10000);
        int risk = money(client);
        // A bet of 10000 on choice 1 ends either 20000 up or 10000 down.
        assertTrue(risk == before + 20000 || risk == before - 10000, "risk " + (risk - before));
    }

    /** The current player lands on a card field: CARD_INFO to everyone, then the card's money or go-to. */
    private void card(int field, int[] deck, int firstGoTo) throws IOException {
        int before = cur().money;
        TestClient client = land(field);
        int id = (Integer) client.expect(CARD_INFO).get(0);
        // The other player sees the same card id, so the draw is shared, not made per client.
        assertEquals(id, client(next()).expect(CARD_INFO).get(0));
        if (id == firstGoTo || id == firstGoTo + 1) {
            // For a go-to card the deck value is the target field. For example, LOVE id 0 moves
            // the player to field 39.
            assertEquals(List.of(uid(cur()), deck[id]), client.expect(COMPASS).values);
            assertEquals(deck[id], cur().currentField);
            client.expect(UPDATE_TIMER);
        } else {
            assertEquals(before + deck[id], money(client), "card " + id);
        }
    }

    @Test
    void racketAnswersAndErrors7And8() throws Exception {
        PlayerData player = cur();
        TestClient client = land(10);
        int racket = (Integer) client.expect(RECKET).get(0);
        int before = player.money;
        // The outcome is forced through recketData so both branches of answer 1 can be checked.
        data.recketData.recketSuccess = false;
        client.send(RECKET_ANSWER, 1);
        // A failed resistance charges twice the demanded amount.
        assertEquals(before - 2 * racket, money(client), "resisting a failed racket costs double");
        data.recketData.recketSuccess = true;
        client.send(RECKET_ANSWER, 1);
        assertNull(client.poll(300, MONEY_CHANGE));
        assertEquals(before - 2 * racket, player.money, "resisting a successful racket is free");

        // Off the racket field the answer is refused with error 7. RISK_CHOOSE off field 12 gets
        // error 8, and the second value of each error is 1.
        player.currentField = 1;
        client.send(RECKET_ANSWER, 0);
        assertEquals(List.of(7, 1), client.expect(ERROR).values);
        client.send(RISK_CHOOSE, 1, 10000);
        assertEquals(List.of(8, 1), client.expect(ERROR).values);
        player.currentField = 12;
        client.send(RISK_CHOOSE, 1, -10000);
        // One more than the player's money is refused, just as a negative bet is.
        client.send(RISK_CHOOSE, 1, player.money + 1);
        assertNull(client.poll(300, MONEY_CHANGE), "a negative bet or one above his money is not played");
        assertEquals(before - 2 * racket, player.money);
    }

    @Test
    void jailByThreeDoublesOrPrisonAndUnjail() throws Exception {
        PlayerData player = cur();
        TestClient client = table.current();
        // Two doubles already thrown plus a forced double makes the third, which jails the player
        // instead of moving him on.
        player.turnsInRow = 2;
        player.lastTurnDouble = true;
        data.rollData.rnd = dice(true);
        client.send(END_TURN);
        for (TestClient each : table.clients) {
            assertEquals(List.of(uid(player), 30), each.expect(COMPASS).values, "the third double sends to jail");
        }
        // Jail keeps the same player current; the turn is not passed.
        assertSame(player, cur());
        assertTrue(player.isJail);
        assertEquals(30, player.currentField);

        data.rollData.rnd = dice(true);
        client.send(UNJAIL_DICE);
        int moved = 0;
        for (TestClient each : table.clients) {
            TestClient.Packet roll = each.expect(UNJAIL_DICE_RESULT);
            assertEquals(uid(player), roll.get(0));
            assertEquals(roll.get(1), roll.get(2));
            // Out of jail on a double, the player moves twice the die from field 30, wrapping at
            // 40. For example, a double 6 gives (30 + 12) % 40 = 2.
            moved = (30 + 2 * (Integer) roll.get(1)) % 40;
        }
        int field = moved;
        // The move runs after the packets are sent, so the state is awaited rather than asserted
        // at once.
        await(() -> !player.isJail && player.currentField == field);

        land(30);
        assertTrue(player.isJail, "the Prison field jails");
        int before = player.money;
        client.drain();
        // Paying 50000 frees him and sends every client the money, the echo and a TURN for the
        // same player.
        client.send(UNJAIL_PAY);
        for (TestClient each : table.clients) {
            assertEquals(List.of(uid(player), before - 50000), each.expect(MONEY_CHANGE).values);
            assertEquals(List.of(uid(player)), each.expect(UNJAIL_PAY).values);
            assertEquals(uid(player), each.expect(TURN).get(0));
        }
        assertFalse(player.isJail);

        land(30);
        before = player.money;
        client.drain();
        client.send(PAY_FOR_UNJAIL);
        // PAY_FOR_UNJAIL also costs 50000. Only the other clients get PAY_FOR_UNJAIL_RESULT, as
        // the poll below checks.
        assertEquals(before - 50000, money(client));
        for (TestClient each : table.clients) {
            if (each != client) {
                assertEquals(List.of(uid(player)), each.expect(PAY_FOR_UNJAIL_RESULT).values);
            }
        }
        assertNull(client.poll(200, PAY_FOR_UNJAIL_RESULT), "the payer is not told");
        assertFalse(player.isJail);
    }

    @Test
    void jailRulesMissedDoubleReleaseAfterFourTurnsTimerAndFreePay() throws Exception {
        PlayerData jailed = cur();
        PlayerData second = next();
        PlayerData third = data.turnQueue.nextOf(second);
        TestClient client = table.current();
        jailed.isJail = true;
        jailed.currentField = 30;
        jailed.lastTurnDouble = false;
        // Without a double the jailed player stays on field 30 and his jail count rises to 1.
        data.rollData.rnd = dice(false);
        client.send(UNJAIL_DICE);
        TestClient.Packet roll = client.expect(UNJAIL_DICE_RESULT);
        assertNotEquals(roll.get(1), roll.get(2));
        assertEquals(uid(second), client.expect(TURN).get(0), "no double: the next player's turn");
        assertTrue(jailed.isJail);
        assertEquals(30, jailed.currentField);
        assertEquals(1, jailed.turnsInJail);

        third.isJail = true;
        // A fourth turn in jail makes the next turn free him and move him from field 30, wrapping
        // at 40.
        third.turnsInJail = 4;
        third.currentField = 30;
        second.lastTurnDouble = false;
        client(second).send(END_TURN);
        TestClient.Packet turn = client.expect(TURN);
        assertEquals(uid(third), turn.get(0), "released after four turns in jail");
        assertEquals((30 + (Integer) turn.get(1) + (Integer) turn.get(2)) % 40, turn.get(3));
        assertFalse(third.isJail);

        third.lastTurnDouble = false;
        // The turn comes back to the jailed player, but no TURN packet is sent to him and he stays
        // on field 30.
        jailed.turnsInRow = 0;
        client(third).send(END_TURN);
        await(() -> cur() == jailed);
        assertNull(client.poll(300, TURN), "a jailed player does not move");
        assertTrue(jailed.isJail);
        assertEquals(30, jailed.currentField);

        data.rollData.rnd = dice(true);
        client.drain();
        // A 1 ms timer ends the turn almost at once. For a jailed player the time-out rolls the
        // forced double and frees him.
        game.turnTimer.start(1);
        assertEquals(uid(jailed), client.expect(UNJAIL_DICE_RESULT).get(0), "time-out in jail rolls for him");
        await(() -> !jailed.isJail);

        client.drain();
        int before = jailed.money;
        // He is no longer jailed here. The others are still told of the payment, but his money is
        // unchanged.
        client.send(PAY_FOR_UNJAIL);
        assertEquals(List.of(uid(jailed)), client(second).expect(PAY_FOR_UNJAIL_RESULT).values);
        assertNull(client.poll(300, MONEY_CHANGE));
        assertEquals(before, jailed.money, "paying out of jail costs nothing");
    }

    @Test
    void changePlayerStateRestartsTheTimer() throws Exception {
        PlayerData player = cur();
        TestClient client = table.current();
        // Comes from the player whose turn it is not, so no timer is restarted.
        client(next()).send(CHANGE_STATE, 1);
        assertNull(client.poll(300, UPDATE_TIMER), "not his turn: ignored");

        long before = System.currentTimeMillis();
        client.send(CHANGE_STATE, 1);
        for (TestClient each : table.clients) {
            TestClient.Packet timer = each.expect(UPDATE_TIMER);
            assertEquals(uid(player), timer.get(0));
            // State 1 sets a 30 s turn timer and state 0 sets a 10 s one. Each change restarts the
            // timer and is sent as UPDATE_TIMER.
            assertEquals(30000L, timer.get(2));
            assertTrue((Long) timer.get(1) >= before + 30000);
        }
        assertEquals(30000L, game.turnTimer.delay);
        assertFalse(game.turnTimer.isStop);

        client.send(CHANGE_STATE, 0);
        assertEquals(10000L, client.expect(UPDATE_TIMER).get(2));
        assertEquals(10000L, game.turnTimer.delay);
    }

    @Test
    void loseWinStakeExperienceGamesRowAndBackToLobby() throws Exception {
        PlayerData first = cur();
        PlayerData second = next();
        PlayerData winner = data.turnQueue.nextOf(second);
        UserData winnerData = bean(ApplicationData.class).getUserById(uid(winner));
        // With 950 experience at level 3 and 500 turns played, the winner's bonus pushes him past
        // 1000 and into level 4.
        winnerData.level = 3;
        winnerData.currentExp = 950;
        data.turn = 500;
        int gameId = game.gameId;
        String row = " FROM user WHERE uid=" + uid(winner);
        long money = number("SELECT money_game" + row);

        // Money of 0 at the end of a turn puts the player out: GAME_END with values 2 and 0, and
        // he is removed from the current players.
        first.money = 0;
        first.lastTurnDouble = false;
        table.current().send(END_TURN);
        for (TestClient each : table.clients) {
            assertEquals(List.of(uid(first), 2, 0), each.expect(GAME_END).values);
        }
        assertEquals(uid(second), client(second).expect(TURN).get(0));
        assertFalse(data.currentPlayersList.contains(first));
        assertEquals(1, number("SELECT loseCount FROM user WHERE uid=" + uid(first)));
        // The loser is stored with 125 experience from this game.
        assertEquals(125, number("SELECT currentExp FROM user WHERE uid=" + uid(first)));

        // Negative money also puts a player out. With one player left, a second GAME_END names the
        // winner with values 0 and 300.
        second.money = -1;
        second.lastTurnDouble = false;
        client(second).send(END_TURN);
        for (TestClient each : table.clients) {
            assertEquals(List.of(uid(second), 2, 0), each.expect(GAME_END).values);
            assertEquals(List.of(uid(winner), 0, 300), each.expect(GAME_END).values, "the winner takes the stake");
        }
        // After the end the timer is set to 30 s, and the close waits for it.
        await(() -> game.isEnd && game.turnTimer.delay == 30000L); // the game closes 30 s later
        assertSame(winner, game.winner);
        assertEquals(1, number("SELECT winCount" + row));
        assertEquals(money + 300, number("SELECT money_game" + row));
        assertEquals(4, number("SELECT level" + row), "950 + 125 * 1.5 (500 turns) passes level 3 (1000)");
        // 950 + 125 * 1.5 = 1137.5. Level 4 is reached and 137 of that remains.
        assertEquals(137, number("SELECT currentExp" + row));

        // Firing the close timer now sends CLOSE_GAME and USER_DATA to each client and returns
        // each player to the lobby session, id -2.
        game.turnTimer.start(1);
        for (TestClient each : table.clients) {
            each.expect(CLOSE_GAME);
            each.expect(USER_DATA);
        }
        await(() -> !bean(GameFactory.class).activeGames.contains(game));
        for (User user : table.users) {
            assertNotNull(bean(SessionManager.class).getSession(-2).get(user.uid), "back in the lobby");
        }
        assertNull(bean(SessionManager.class).getSession(gameId));
        // The games row stores the winner and an end time no earlier than the game's start.
        assertEquals(uid(winner), number("SELECT winner FROM games WHERE uid=" + gameId));
        assertTrue(number("SELECT endTime FROM games WHERE uid=" + gameId) >= data.gameStartTime);
    }

    @Test
    void fiveTimeOutsDropAPlayer() throws Exception {
        PlayerData dropped = cur();
        PlayerData second = next();
        TestClient watcher = client(second);
        // Each time-out passes the turn. With three players, after i time-outs the one just timed
        // out has (i + 2) / 3 of them. For example, i = 4 is the first player's second time-out.
        for (int i = 1; i < 13; i++) {
            PlayerData player = cur();
            // Field 1 and no double, so each time-out is a plain turn pass.
            player.currentField = 1;
            player.lastTurnDouble = false;
            int following = uid(next());
            game.turnTimer.start(1);
            assertEquals(following, watcher.expect(TURN).get(0));
            assertEquals((i + 2) / 3, player.timeOuts, "time-outs of " + uid(player));
        }
        assertSame(dropped, cur());
        // After twelve time-outs the first player is current again with four, so the next time-out
        // is his fifth.
        assertEquals(4, dropped.timeOuts);
        dropped.currentField = 1;
        dropped.lastTurnDouble = false;
        game.turnTimer.start(1);
        // The fifth time-out puts him out like a loss and counts both a leave and a loss in his
        // user row.
        assertEquals(List.of(uid(dropped), 2, 0), watcher.expect(GAME_END).values);
        assertEquals(uid(second), watcher.expect(TURN).get(0));
        assertEquals(2, data.currentPlayersList.size());
        assertFalse(data.currentPlayersList.contains(dropped));
        assertEquals(1, number("SELECT leaveCount FROM user WHERE uid=" + uid(dropped)));
        assertEquals(1, number("SELECT loseCount FROM user WHERE uid=" + uid(dropped)));
    }

    @Test
    void comeBackIntoARunningGame() throws Exception {
        PlayerData player = cur();
        int i = index(player);
        player.addOwnField(game.gameField.getFieldData(3));
        player.money = 777000;
        PlayerConnection old = player.connection;
        table.clients[i].close();
        await(() -> old.closed);
        // Gives the server time to handle the closed connection before the game's record of it is
        // checked.
        Thread.sleep(100);
        // The dropped player keeps his place in the game, still holding the closed connection.
        assertSame(old, game.get(uid(player)), "the game keeps a player whose connection dropped");

        TestClient back = Server.login(table.users[i]);
        table.clients[i] = back;
        // Logging in again sends GAME_INFO with the game id, the timer's end and delay, and a
        // six-value entry for each of the three players.
        TestClient.Packet info = back.expect(GAME_INFO);
        assertEquals(game.gameId, info.get(0));
        assertEquals(uid(player), info.get(1));
        assertEquals(game.turnTimer.getEndTime(), info.get(2));
        assertEquals(15000L, info.get(3));
        List<?> players = (List<?>) info.get(4);
        assertEquals(3, players.size());
        // This entry holds his uid, seat, the money set above, his field, 0, and a list headed by
        // owned field 3.
        assertTrue(players.contains(List.of(uid(player), player.sittingPlace, 777000, player.currentField, 0,
                List.of(3, 0, 0))), players.toString());
        // The new connection replaces the old one in both the player and the game, so packets from
        // the new client drive the turn.
        assertNotSame(old, player.connection);
        assertSame(player.connection, game.get(uid(player)));

        player.currentField = 1;
        back.send(ANIMATION_END);
        assertEquals(uid(player), back.expect(UPDATE_TIMER).get(0));
        PlayerData second = next();
        player.lastTurnDouble = false;
        back.send(END_TURN);
        assertEquals(uid(second), back.expect(TURN).get(0));
        assertEquals(uid(second), client(second).expect(TURN).get(0));
    }
}
