/*
 * Holds one game's mutable state: players, turn queue, turn counter, current player, roll, racket
 * and exchange data, and the draw-poll flag.
 */
package monopoly.game.data;

import core.IDestroyable;
import core.collections.LinkedList;

import java.util.ArrayList;

public class GameData implements IDestroyable {

	public long gameStartTime = 0;
	public long gameEndTime = 0;
	public RecketData recketData = new RecketData();
	public ExchangeData exchangeData = new ExchangeData();
	public PlayerData currentPlayer;
	public int currentPlayerIndex;
	public ArrayList<PlayerData> currentPlayersList = new ArrayList<PlayerData>();
	public ArrayList<PlayerData> playersList = new ArrayList<PlayerData>();

	public LinkedList<PlayerData> turnQueue = new LinkedList<PlayerData>();

	public boolean isDrawPoll = false;
	public int turn = 0;
	public RollData rollData = new RollData();

	/**
	 * Adds the player to all three collections, so the queue, the current list and the full list
	 * start out the same.
	 */
	public void addPlayer(PlayerData playerData) {
		turnQueue.add(playerData);
		currentPlayersList.add(playerData);
		playersList.add(playerData);
	}

	/**
	 * Searches only currentPlayersList and returns null if nothing matches. Every entry must have
	 * a non-null connection.
	 */
	public PlayerData getPlayer(int owner) {
		for (PlayerData playerData : currentPlayersList) {
			if (playerData.connection.connectionId == owner) {
				return playerData;
			}
		}

		return null;
	}
	/**
	 * Same as getPlayer but searches playersList, which addPlayer fills alongside the current
	 * list.
	 */
	public PlayerData getWholePlayer(int owner) {
		for (PlayerData playerData : playersList) {
			if (playerData.connection.connectionId == owner) {
				return playerData;
			}
		}
		
		return null;
	}

	@Override
	public void destroy() {
		
	}

}
