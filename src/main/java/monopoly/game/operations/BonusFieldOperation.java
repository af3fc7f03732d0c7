/*
 * Applies money changes to a player's balance for bonus-type board fields and logs each amount.
 * The random amounts come from randInt scaled by 1000, so they are whole thousands. The paid bonus
 * also needs applicationData assigned beforehand, because it looks up the player's user record.
 */
package monopoly.game.operations;

import java.util.Random;

import monopoly.data.ApplicationData;
import monopoly.game.data.PlayerData;

import org.apache.log4j.Logger;

public class BonusFieldOperation {
	private static Logger log = Logger.getLogger(BonusFieldOperation.class.getName());
	public ApplicationData applicationData;
	public void doBonus(PlayerData playerData){
		int value = randInt(30, 150)*1000;
		playerData.money += value;
		log.debug("doBonus "+playerData+", "+ value);
	}

	public void doNegativeBonus(PlayerData playerData){
		// This fixed deduction applies whatever the balance is, so money can go below zero.
		int value = -200000;
		playerData.money += value;
		log.debug("doNegativeBonus "+playerData+", "+ value);	
	}

	public void doMoneyTree(PlayerData playerData){
		int value = randInt(100, 350)*1000;
		playerData.money += value;
		log.debug("doMoneyTree "+playerData+", "+ value);	
	}

	public void doKofeeBonus(PlayerData playerData){
		int value = randInt(30, 150)*1000;
		playerData.money += value;
		log.debug("doKofeeBonus "+playerData+", "+ value);	
	}

	public static int randInt(int min, int max) {
		Random rand = new Random();
		// Both ends are inclusive: for 30..150, nextInt(121) gives 0..120, and adding 30 gives
		// 30..150.
		int randomNum = rand.nextInt((max - min) + 1) + min;
		return randomNum;
	}

	public void doPaydBonus(PlayerData playerData){
		if(
				applicationData.getUserById(playerData.connection.connectionId).bonusBonusActive){
			int value = randInt(0, 300)*1000;
			playerData.money += value;
			log.debug("doPaydBonus "+playerData+", "+ value);
		}
	}

}
