/*
 * Raises an exception inside a session on request. It closes the printer, then schedules a task to
 * run 10 ms later on one Timer, created lazily and reused across requests. That task calls
 * causeException on session -2 from the Timer's thread, not the request's.
 */
package monopoly.game.info.actions;

import core.net.http.HttpRequestData;
import core.threading.SessionManager;

import java.util.Timer;
import java.util.TimerTask;

import monopoly.game.info.HtmlInfoWriter;

/**
 *   causes exception
 */
public class ActionException extends HtmlInfoWriter {

    private Timer timer;
    private SessionManager sessionManager;

    public ActionException( SessionManager sessionManager){
        this.sessionManager=sessionManager;
    }

    public void writeInfo(HttpRequestData httpRequestData) {

        this.htmlInfoPrinter.close();

        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            public void run() {
                sessionManager.getSession(-2).causeException();

            }

        }, 10);



    }

}
