/*
 * Models one board square: its owner, building level, mortgage and monopoly flags, with prices
 * read from its FieldPrice. Buy, upgrade, sell and rent amounts are all derived from priceData,
 * which must be set before any price method is called; destroy nulls it.
 */
package monopoly.game.data;

import core.IDestroyable;

public class Field implements IDestroyable {
	public int index;
	public String name;
	private FieldPrice priceData;
	public int type = -1; // Field Type
	public int level = 0; // Count of building
	public int maxLevel = 5;
	private boolean mortgage = false;
	protected boolean isMonopoly = false;
	private PlayerData owner = null;
	public Group group;

	public FieldPrice getPriceData() {
		return priceData;
	}

	public void setPriceData(FieldPrice priceData) {
		this.priceData = priceData;
	}

	public Field(String name, int index, int type) {
		this.type = type;
		this.index = index;
		this.name = name;
	}
	public Field(String name, int index) {
		this.index = index;
		this.name = name;
	}

	public boolean getMortgage() {
		return this.mortgage;
	}

	public void setMortgage(boolean mortgage) {
		this.mortgage = mortgage;
	}

	public boolean isMonopoly() {
		return isMonopoly;
	}

	public void setMonopoly(boolean isMonopoly) {
		this.isMonopoly = isMonopoly;
	}

	public PlayerData getOwner() {
		return owner;
	}

	public void setOwner(PlayerData owner) {
		this.owner = owner;
	}

	/**
	 * Resets game state but keeps priceData and group, so the field can be reused in a new game.
	 */
	public void clear() {
		this.mortgage = false;
		this.owner = null;
		this.level = 0;
		this.isMonopoly = false;

	}
	
	/**
	 * With buildings, selling refunds half of the last step's cost; otherwise half the buy price,
	 * e.g. buyPrice 200 gives 100.
	 */
	public int getSellPrice() {
		if (this.level != 0) {
			return this.getSellUpgradePrice() / 2;
		}
		
		return this.getBuyPrice() / 2;
	}
	
	public int getSellUpgradePrice() {
		// At maxLevel the last step was bought at holdingPrice (see getUpgradePrice), so the
		// refund is based on it.
		if (this.level == this.maxLevel)
			return priceData.holdingPrice;
		else
			return priceData.upgradePrice;
	}
	
	public int getUpgradePrice() {
		// The last upgrade step costs the holding price
		if(this.level == this.maxLevel - 1)
			return priceData.holdingPrice;
		else
			return priceData.upgradePrice;
	}
	
	public int getBuyPrice() {
		return priceData.buyPrice;
	}

	public int getStayingPrice() {
		// levelStandInPrices needs an entry for every level from 0 to maxLevel.
		int price = this.priceData.levelStandInPrices.get(this.level);
		// Only unbuilt monopoly fields double rent, e.g. 10 becomes 20.
		if(this.level == 0 && this.isMonopoly) {
			price *= 2;
		}
		return price;
	}

	@Override
	public String toString() {
		return "Field{" + "index=" + index + ", name='" + name + '\'' 
				+ ", owner=" + owner + ", type=" + type + '}';
	}

	@Override
	public void destroy() {
		this.owner = null;
		this.priceData = null;
		this.group = null;
	}

}
