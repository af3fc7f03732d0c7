/*
 * Awards experience to a player after a game and saves the player's stats row. The three public
 * wrappers pass a fixed rate to addExp, which adds experience, raises the level when the threshold
 * from the application's experience table is reached, and then calls saveData. Both collaborators
 * arrive through setters and must be set before any award.
 */
package monopoly.game;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.PlayerConnection;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;

import org.apache.log4j.Logger;

public class GameExpController {	

	private static Logger log = Logger.getLogger(GameExpController.class.getName());
	private ApplicationData applicationData;
	private DBManager dbManager;
	private DBQueryData dbQueryData = new DBQueryData();
	
	public static int BASE_EXP = 125;
	public static double LOSE_EXP_RATE = 0.75;
	public static double WIN_EXP_RATE = 1;
	public static double DRAW_EXP_RATE = 0.9;
	
	/**
	 * Uses the full rate of 1.
	 */
	public void addExpToWinner(Game game, UserData userData, PlayerConnection playerConnection) {
		addExp(game, userData, playerConnection, WIN_EXP_RATE);
	}
	
	public void addExpToDraw(Game game, UserData userData, PlayerConnection playerConnection) {
		addExp(game, userData, playerConnection, DRAW_EXP_RATE);
	}	
	
	/**
	 * Uses 0.75, the lowest of the three rates.
	 */
	public void addExpToLooser(Game game, UserData userData, PlayerConnection playerConnection) {
		addExp(game, userData, playerConnection, LOSE_EXP_RATE);
	}	
	
	/**
	 * Below level 3 every call adds the flat BASE_EXP, so rate and game length have no effect
	 * there. From level 3 on, the turn count adds turn/1000 to the rate, capped at 2. For example,
	 * a win at turn 100 gives rate 1.1 and floor(125 * 1.1) = 137, and a loss at turn 40 gives
	 * 0.79 and floor(98.75) = 98.
	 */
	public void addExp(Game game, UserData userData, PlayerConnection playerConnection, double rate) {
		
		int gameLength = game.gameData.turn;
		
		
		if(userData.level < 3) {
			userData.currentExp += BASE_EXP;
			
		} else {
			// Games that are too short give no experience
			if(gameLength < 25) {
				
				// The row is still written, so any counters changed before this call are saved
				// even when no experience is given.
				saveData(userData);
				return;
			}
			double gameLengthRate = gameLength / 1000.0;
			rate += gameLengthRate;
			if(rate > 2) rate = 2;
			
			userData.currentExp += (int) Math.floor(BASE_EXP * rate);
		}
		
		int expToLevel = applicationData.standartExpTable.getLevel(userData.level);
		
		// At most one level is gained per call, and the surplus carries into the new level.
		if(userData.currentExp >= expToLevel) {
			userData.level++;
			userData.currentExp -= expToLevel;
			userData.expToLevel = applicationData.standartExpTable.getLevel(userData.level);
		}
		
		saveData(userData);
	}
	
	/**
	 * dbQueryData is a shared field, so it is cleared first to drop arguments left by the previous
	 * call. The UPDATE sets every stat column for the row whose uid matches.
	 */
	private void saveData(UserData userData) {
		dbQueryData.clear()
		.addArgument("UPDATE")
		.addArgument("user")
		.addArgument("SET")
		.addData("currentExp", userData.currentExp)
		.addData("expToLevel", userData.expToLevel)
		.addData("winCount", userData.winCount)
		.addData("drawCount", userData.drawCount)
		.addData("loseCount", userData.loseCount)
		.addData("leaveCount", userData.leaveCount)
		.addData("level", userData.level)
		.addData("money_real", userData.money_real)
		.addData("money_game", userData.getMoney_game())
		.addData("money_earn", userData.money_earn)
		.addArgument("WHERE")
		.addData("uid", userData.uid);
		dbManager.insert(dbQueryData.getData());
		
	}
	
	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}
	
	public void setDBManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}
	
}
