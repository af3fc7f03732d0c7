package monopoly;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SmokeTest {
    @Test
    void gameStarts() throws Exception {
        Server.Table table = Server.table(3);
        assertEquals(3, table.game.gameData.currentPlayersList.size());
        TestClient current = table.current();
        current.send(Server.ANIMATION_END);
        current.send(Server.END_TURN);
        for (TestClient client : table.clients) {
            client.expect(Server.TURN);
        }
    }
}
