package monopoly.game.info.actions;

import core.ChatMessage;
import core.net.Session;
import core.net.http.HttpDataListener;
import core.net.http.HttpRequestData;
import core.threading.SessionManager;

import java.util.ArrayList;

import monopoly.game.info.HtmlInfoWriter;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.SendChatMessageCommand;

import org.apache.log4j.Logger;

/**
 *   ends the sessions and the process with RESTART_STATUS, on which the start command starts the server again
 */
public class ActionRestart extends HtmlInfoWriter {
    private static Logger log = Logger.getLogger(ActionRestart.class.getName());

    private static final int RESTART_STATUS = 3;
    private static final long EXIT_DELAY = 500;

    private SessionManager sessionManager;

    public ActionRestart(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void writeInfo(HttpRequestData httpRequestData) {
        log.info("restart requested from the admin panel");

        Session lobby = sessionManager.getSession(-2);
        if (lobby != null) {
            ChatMessage chatMessage = new ChatMessage(-1, -2, "Sunucu yeniden başlatılıyor...");
            SendChatMessageCommand chatMessageCommand = (SendChatMessageCommand) CommandsManager.getInstance().getCommand(SendChatMessageCommand.class);
            chatMessageCommand.broadcastForAll(chatMessage, lobby);
        }

        for (Session session : new ArrayList<>(sessionManager.getSessionsList().values())) {
            // the session answering this request has to send the answer; the process end stops it
            if (!(session instanceof HttpDataListener)) {
                sessionManager.removeSession(session);
            }
        }

        htmlInfoPrinter.print("Server is restarting");
        htmlInfoPrinter.close();

        exitAfterAnswer(RESTART_STATUS);
    }

    // the process ends a moment later, so that the answer of this request still goes out
    static void exitAfterAnswer(int status) {
        Thread exitThread = new Thread(() -> {
            try {
                Thread.sleep(EXIT_DELAY);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            System.exit(status);
        }, "exit " + status);
        exitThread.start();
    }
}
