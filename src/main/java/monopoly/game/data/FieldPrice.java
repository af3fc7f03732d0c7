/*
 * Prices for one board field: buying, upgrading and holding, plus a per-level list that
 * addLevelPrice appends to in order, returning this for chaining.
 */
package monopoly.game.data;

import java.util.ArrayList;

public class FieldPrice {
	public int buyPrice;
	public int upgradePrice;
	public int holdingPrice;
	public ArrayList<Integer> levelStandInPrices = new ArrayList<Integer>();

	public FieldPrice(int buyPrice, int upgradePrice, int holdingPrice) {
		this.buyPrice = buyPrice;
		this.upgradePrice = upgradePrice;
		this.holdingPrice = holdingPrice;
	}

	public FieldPrice addLevelPrice(int price) {
		this.levelStandInPrices.add(price);
		return this;
	}
}
