/*
 * Takes a fixed tax from a player's money.
 */
package monopoly.game.operations;

import monopoly.game.data.PlayerData;

import org.apache.log4j.Logger;

public class TaxFieldOperation {
	private static Logger log = Logger.getLogger(TaxFieldOperation.class.getName());
	public static final int TAX = 100000;

	public void getTax(PlayerData playerData) {
		// There is no balance check: 50000 minus 100000 leaves -50000.
		playerData.money -= TAX;
		log.debug("getTax " + playerData + ", " + TAX);
	}
}
