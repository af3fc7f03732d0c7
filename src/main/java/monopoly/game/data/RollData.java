/*
 * Simulates a pair of six-sided dice with SecureRandom. Each roll stores both faces, their sum and
 * whether they match, overwriting the previous roll.
 */
package monopoly.game.data;

import java.security.SecureRandom;
import java.util.Random;

public class RollData {
    public int dice1 = 0, dice2 = 0;
    public int diceTotal = 0;
    public Boolean isDouble = false;
    public Random rnd = new SecureRandom();

    public RollData() {
        // For SecureRandom, setSeed adds to the existing seed instead of replacing it.
        rnd.setSeed(System.currentTimeMillis());
    }

    public int roll(){
        // nextInt(6) gives 0 to 5, so each die is 1 to 6 and the total is 2 to 12; for example 3
        // and 3 gives 6 with isDouble true.
        dice1 = rnd.nextInt(6)+1;
        dice2 = rnd.nextInt(6)+1;
        diceTotal = dice1+dice2;
        isDouble = dice1 == dice2;
        return diceTotal;
    }

    @Override
    public String toString() {
        return "RollData{" +
                "diceTotal=" + diceTotal +
                ", isDouble=" + isDouble +
                '}';
    }
}
