/*
 * Checks the core network layer through raw TCP frames and the SessionManager bean. Frames must be
 * rebuilt whole however the bytes are cut or joined, and must reach every lobby client in send
 * order. Session changes must keep a connection where it was when the target session does not
 * exist. Around login and logout, a packet in the same write as the login must still be handled,
 * and a closed client must lead to a single leave notice and removal from session -2.
 */
package monopoly;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** What the game server rests on in the core: framing, order, the hand-over at login, closing. */
class CoreTest {

    @Test
    void framesSplitOrJoinedArriveWholeAndInOrderToEachClient() throws Exception {
        Server.User a = Server.user(null);
        Server.User b = Server.user(null);
        try (TestClient clientA = Server.login(a); TestClient clientB = Server.login(b)) {
            // Drained so that expect sees only the chat sent by this test.
            clientA.drain();
            clientB.drain();
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            for (int i = 0; i < 10; i++) {
                // The non-ASCII letters check that multi-byte characters survive framing.
                joined.write(TestClient.frame(Server.LOBBY_CHAT, "line " + i + " ğüşıöç"));
            }
            // Type 999 has no handler, and the frames after it must still arrive.
            joined.write(TestClient.frame(999, "no handler"));
            clientA.sendRaw(joined.toByteArray());
            byte[] split = TestClient.frame(Server.LOBBY_CHAT, "split line");
            // The frame is cut after 6 bytes, and the 200 ms pause lets the server read the first
            // part on its own.
            clientA.sendRaw(Arrays.copyOfRange(split, 0, 6));
            Thread.sleep(200);
            clientA.sendRaw(Arrays.copyOfRange(split, 6, split.length));
            for (TestClient client : new TestClient[] {clientA, clientB}) {
                for (int i = 0; i < 10; i++) {
                    // Both clients must get all ten joined lines in send order, then the split
                    // line.
                    assertEquals("line " + i + " ğüşıöç", client.expect(Server.CHAT).get(2));
                }
                assertEquals("split line", client.expect(Server.CHAT).get(2));
            }
        }
    }

    @Test
    void aTransferToNoSessionLeavesTheConnectionWhereItWas() throws Exception {
        Server.User user = Server.user(null);
        try (TestClient client = Server.login(user)) {
            core.threading.SessionManager sessions = Server.bean(core.threading.SessionManager.class);
            core.net.PlayerConnection connection = sessions.getSession(-2).get(user.uid);
            // 123456789 names no session.
            sessions.transfer(connection, -2, 123456789);
            assertSame(connection, sessions.getSession(-2).get(user.uid));
        }
    }

    @Test
    void packetsSentWithTheLoginRunInTheLobbyAndAClosedClientIsToldOnce() throws Exception {
        Server.User watcher = Server.user(null);
        Server.User user = Server.user(null);
        try (TestClient watching = Server.login(watcher)) {
            TestClient client = new TestClient(Server.PORT);
            ByteArrayOutputStream both = new ByteArrayOutputStream();
            // The login and the chat frame go in one write, so the chat arrives before the login
            // is handled; it must still be relayed with the user's uid.
            both.write(TestClient.frame(Server.LOGIN, user.login, user.password));
            both.write(TestClient.frame(Server.LOBBY_CHAT, "sent with the login"));
            client.sendRaw(both.toByteArray());
            TestClient.Packet chat;
            do {
                chat = watching.expect(Server.CHAT);
            } while (!"sent with the login".equals(chat.get(2)));
            assertEquals(user.uid, chat.get(0));

            client.close();
            // The leave notice exactly as the server writes it.
            String left = user.name + " oyundan çekti gitti...";
            do {
                chat = watching.expect(Server.CHAT);
            } while (!left.equals(chat.get(2)));
            // Any further chat within 500 ms must not repeat the notice.
            while ((chat = watching.poll(500, Server.CHAT)) != null) {
                assertNotEquals(left, chat.get(2));
            }
            // The closed connection must be gone from session -2.
            assertNull(Server.bean(core.threading.SessionManager.class).getSession(-2).get(user.uid));
        }
    }
}
