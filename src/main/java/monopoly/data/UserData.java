/*
 * Mutable profile of one user: credentials, money, ranks, bans, experience, energy, bonuses, match
 * counts and friends. Game money is private and changes only through setMoney and addMoneyGame.
 * addMoneyGame keeps the balance from going below zero and adds positive amounts to money_earn.
 * The other fields are public and written directly.
 */
package monopoly.data;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class UserData {

	private static Logger log = Logger.getLogger(UserData.class.getName());


	public String login;
	public String password;
	public String email;
	public int uid;

	public int sittingPlace = -1;
	public int money_real;
	public int rankMoneyGame = 0;
	public int rankWinRate = 0;
	public int rankWeeklyWinRate = 0;
	public long chat_ban_time = 0;
	public long ban_time = 0;

	public int rightsLevel = 0;

	private int money_game;

	public int money_earn;
	public int expToLevel;
	public int currentExp;
	public int level;

	public String name;

	public int getMoney_game() { return money_game; }
	public int energy = 0;
	public int energyMax = 2;
	public long lastEnergyRegenTime = 0;
	public String gender = "";
	public boolean vipBonusActive = false;
	public boolean mafiaBonusActive = false;
	public boolean bonusBonusActive = false;
	public long vipBonusExpiredDate = 0;
	public long mafiaBonusExpiredDate = 0;
	public long bonusBonusExpiredDate = 0;
	public long dailyBonusLastReceivedDate = 0;
	public long lastVisitDate = 0;
	public String photo_url = "";
	public int winCount = 0;
	public int drawCount = 0;
	public int loseCount = 0;
	public int leaveCount = 0;
	public int gamesPlayed = 0;
	public ArrayList<Integer> friendsList = new ArrayList<Integer>();
	public ArrayList<UserData> friendsThatInstallApp;
	public int dayLoginIn = 0;

	/**
	 * Sets the balance directly, with no floor at zero and no change to money_earn.
	 */
	public void setMoney (int money_game){
		this.money_game = money_game;
	}
	/**
	 * With 30 held, adding -50 gives 0 and leaves money_earn alone, while adding 20 gives 50 and
	 * raises money_earn by 20.
	 */
	public void addMoneyGame(int money)
	{
		this.money_game += money;
		if (this.money_game < 0)
		{
			this.money_game = 0;
		}
		if (money > 0)
		{
			this.money_earn += money;
		}
	}

	/**
	 * Only login, uid and both money balances are printed, so password and email stay out of logs.
	 */
	@Override
	public String toString() {
		return "UserData{" +
				"login='" + login + '\'' +
				", uid=" + uid +
				", money_real=" + money_real +
				", money_game=" + money_game +
				'}';
	}

	/**
	 * Adding one to each count avoids division by zero: 0 wins and 0 losses give 1.0, 3 wins and 1
	 * loss give 2.0, and draws and leaves are ignored.
	 */
	public double getWinRate() {
		return (double)(winCount+1) / (loseCount+1);
	}

}
