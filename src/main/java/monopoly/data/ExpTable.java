/*
 * Returns 250 × (level + 1), with negative levels counted as 0; e.g. level 3 gives 1000.
 */
package monopoly.data;

public class ExpTable
{
	public static final int EXP_STEP = 250;

	public int getLevel(int level)
	{
		return EXP_STEP * (Math.max(level, 0) + 1);
	}
}
