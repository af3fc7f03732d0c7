/*
 * A one-shot countdown that is polled rather than scheduled. start records the current time and
 * the delay, and each tick call checks the clock against start plus delay. Once that end time is
 * reached, tick marks the timer stopped and calls the listener. A stopped timer ignores tick calls
 * until it is started again.
 */
package core;

import org.apache.log4j.Logger;

public class Timer {

    private static Logger log = Logger.getLogger(Timer.class.getName());

    public long timerStartTime;
    public long delay;
    /**
     * Starts true, so tick calls made before the first start do nothing.
     */
    public boolean isStop = true;

    private TimerListener listener;

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

    public void start(long delay) {
        this.delay = delay;
        this.timerStartTime = System.currentTimeMillis();
        this.isStop = false;
    }

    public void reset(long delay) {
        start(delay);
    }

    public void stop() {
        isStop = true;
    }

    public void tick() {
        // For example, start(3000) at 10000 ms gives an end time of 13000. A tick at 12999
        // returns, and the first tick at 13000 or later fires.
        if (isStop || System.currentTimeMillis() < getEndTime()) {
            return;
        }
        // stopped before the call, so the listener may start the timer again
        isStop = true;
        if (listener == null) {
            log.warn("timer completed without a listener");
            return;
        }
        listener.onTimerComplete();
    }

    public long getEndTime() {
        return timerStartTime + delay;
    }
}
