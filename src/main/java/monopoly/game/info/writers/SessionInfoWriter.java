/*
 * Renders a debug page for one running session, chosen by the id URL variable and looked up in the
 * SessionManager. When the session is exactly a Game, it first prints game state, turn-timer
 * details and one collapsible block per player. These blocks are built with a DynamicHTMLTemplate
 * that is cleared after each use. It then prints fields common to every session, and for each
 * connected client, a link to the user page when the user is known plus a collapsible block of
 * connection details.
 */
package monopoly.game.info.writers;

import core.net.PlayerConnection;
import core.net.Session;
import core.net.http.HttpRequestData;
import core.threading.SessionManager;

import java.util.Date;
import java.util.Map;

import monopoly.data.ApplicationData;
import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.data.PlayerData;
import monopoly.game.info.HtmlInfoPrinter;
import monopoly.game.info.HtmlInfoWriter;
import monopoly.game.info.writers.templates.DynamicHTMLTemplate;

public class SessionInfoWriter extends HtmlInfoWriter {
    private SessionManager sessionManager;
    private ApplicationData applicationData;
    private GameFactory gameFactory;

    public SessionInfoWriter(SessionManager sessionManager, ApplicationData applicationData, GameFactory gameFactory){
        this.sessionManager=sessionManager;
        this.applicationData=applicationData;
        this.gameFactory=gameFactory;
    }

    @Override
    public void writeInfo(HttpRequestData httpRequestData) {
        // A missing id returns silently with an empty page, unlike the not-found case below, which
        // prints a heading.
        if(!httpRequestData.urlVariables.containsKey("id"))
            return;
        final int id=Integer.parseInt(httpRequestData.urlVariables.get("id"));
        final Session session=sessionManager.getSession(id);
        if(session==null){
            htmlInfoPrinter.h1("Session with id "+id+" not found");
            return;
        }

        if(httpRequestData.urlVariables.containsKey("close")){
        }

        htmlInfoPrinter.h1("Session - "+session.getName());

        // Exact class comparison rather than instanceof, so a subclass of Game skips the game
        // section.
        if(session.getClass().equals(Game.class)){
            DynamicHTMLTemplate dynamicTemplate=new DynamicHTMLTemplate();
            final Game game=(Game)session;
            htmlInfoPrinter.out("currentPlayersListSize="+game.gameData.currentPlayersList.size()).br().
                    out("winner="+game.winner).br().
                    out("isEnd="+game.isEnd).br();
            final Date timerStartDate=new Date(game.turnTimer.timerStartTime);
            // The end time is start plus delay, both treated as milliseconds by Date; a start of
            // 1000 with a delay of 30000 gives an end 30 seconds later.
            final Date timerEndDate=new Date(game.turnTimer.timerStartTime+game.turnTimer.delay);
            // summaryClose comes after isStop, so the collapsed line shows the heading and isStop,
            // while delay and the two times appear only when the block is expanded.
            dynamicTemplate.detailsOpen().summaryOpen().out("timer info").br().
                    out("isStop="+game.turnTimer.isStop).summaryClose().
                    out("delay="+game.turnTimer.delay).br().
                    out("timerStartTime="+timerStartDate.toString()).br().
                    out("endTime="+timerEndDate.toString()).br().
                    detailClose();
            htmlInfoPrinter.out(dynamicTemplate.getTemplate());
            // Clearing before reuse keeps the timer block from being repeated inside each player
            // block.
            dynamicTemplate.clear();
            for(PlayerData playerData:game.gameData.playersList){
                htmlInfoPrinter.br();
                // uid and money sit inside the summary and stay visible when collapsed;
                // ownFieldSize and isPlay show only when the block is expanded.
                dynamicTemplate.detailsOpen().summaryOpen().out("player info").br().
                        out("uid="+playerData.connection.connectionId).br().
                        out("money="+playerData.money).summaryClose().
                        out("ownFieldSize="+playerData.ownFields.size()).br().
                        out("isPlay="+playerData.isPlay).
                        detailClose();
                htmlInfoPrinter.out(dynamicTemplate.getTemplate());
                dynamicTemplate.clear();
            }
            htmlInfoPrinter.br();

        }
        // Printing a Class yields the word class followed by its full name.
        htmlInfoPrinter.print("type="+session.getClass());
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("id="+session.id);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("isExit="+session.getIsExit());
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("sleepTime="+session.getSleepTime());
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("clientsCount="+session.getClients().size());
        htmlInfoPrinter.br();
        // The Connections info heading is printed only when at least one client is attached.
        if(session.getClients().size()>0) {
            htmlInfoPrinter.br();
            htmlInfoPrinter.b("Connections info");
            htmlInfoPrinter.br();
        }
        for(Map.Entry<Integer,PlayerConnection> entry:session.getClients().entrySet()){
            final PlayerConnection playerConnection=entry.getValue();

            // Users unknown to ApplicationData get no link, only the raw connection fields below.
            if(applicationData.getUserById(playerConnection.connectionId)!=null) {
                htmlInfoPrinter.a("info.user?id=" + playerConnection.connectionId, "userData " + HtmlInfoPrinter.escape(applicationData.getUserById(playerConnection.connectionId).name));
                htmlInfoPrinter.br();
            }
            htmlInfoPrinter.print("connectionId="+playerConnection.connectionId);
            htmlInfoPrinter.br();
            // lastDataTime is treated as epoch milliseconds.
            final Date lastDate=new Date(playerConnection.lastDataTime);
            // login is escaped because it is embedded in a raw HTML string; the last line carries
            // the connection address returned by getAddress().
            final String info="login="+HtmlInfoPrinter.escape(playerConnection.login)+"<br/>"+
                    "justConnected="+playerConnection.justConnected+"<br/>"+
                    "closed="+playerConnection.closed+"<br/>"+
                    "lastDataTime="+lastDate.toString()+"<br/>"+
                    "bufferLength="+playerConnection.bufferLength+"<br/>"+
                    "bytesNeeded="+playerConnection.bytesNeeded+"<br/>"+
                    "bytesNeeded="+playerConnection.getAddress();
            htmlInfoPrinter.details("info",info);
            htmlInfoPrinter.br();
        }
    }
}
