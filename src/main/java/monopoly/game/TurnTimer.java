/*
 * Shared turn and animation durations in milliseconds, each a multiple of the one-second base,
 * extending Timer.
 */
package monopoly.game;

import core.Timer;

public class TurnTimer extends Timer {

	public static final long second = 1 * 1000;
	
	public static final long baseTurnTime = second * 15;
	
	public static final long animationTimeOut = second * 10;
	
	public static final long baseExpandTime = second * 10;
	
	public static final long shortTime = second * 15;

}
