/*
 * Holds one trade offer between two players: the money and field indices each side gives. clear
 * resets it to an empty offer.
 */
package monopoly.game.data;

import java.util.ArrayList;

public class ExchangeData {
	/**
	 * -1 means no player is set for that side.
	 */
	public int offerPlayerId = -1;
	public int wantPlayerId = -1;
	public int offerMoney = 0;
	public int wantMoney = 0;
	public ArrayList<Integer> offerFields;
	public ArrayList<Integer> wantFields;
	
	public void clear() {
		offerPlayerId = -1;
		wantPlayerId = -1;
		offerMoney = 0;
		wantMoney = 0;
		offerFields = null;
		wantFields = null;
	}
	
}
