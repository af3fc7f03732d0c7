/*
 * Callback interface whose single method is called when a timer completes.
 */
package core;

public interface TimerListener {

    void onTimerComplete();
}
