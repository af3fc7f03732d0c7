package monopoly.game.data;

import java.util.ArrayList;

public class ExchangeData {
	public int offerPlayerId = -1;
	public int wantPlayerId = -1;
	public int offerMoney = 0;
	public int wantMoney = 0;
	public ArrayList<Integer> offerFields;
	public ArrayList<Integer> wantFields;
	
	public void clear() {
	}
	
}
