/*
 * Holds a recket value and whether the recket succeeded, starting at 0 and false.
 */
package monopoly.game.data;

public class RecketData {
	public int recketValue = 0;
	public boolean recketSuccess = false;
}
