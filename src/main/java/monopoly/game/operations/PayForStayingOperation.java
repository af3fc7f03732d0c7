/*
 * Moves the payValue amount from the visiting player to the field's owner without checking the
 * balance, so the payer's balance may go negative.
 */
package monopoly.game.operations;

import monopoly.game.data.PlayerData;

import org.apache.log4j.Logger;

public class PayForStayingOperation {
	private static Logger log = Logger.getLogger(PayForStayingOperation.class.getName());
	public void pay(PlayerData currentPlayer, PlayerData owner, int payValue) {
		currentPlayer.money -= payValue;
		owner.money += payValue;
	}
}
