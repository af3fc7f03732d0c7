/*
 * Integer codes for rejected buy, sell, exchange, raid, risk and upgrade actions on board fields.
 * Each code is distinct, running from 1 to 12.
 */
package monopoly.game.data;

public class ErrorCodes {

	public static final int BUY_FIELD_WRONG_TYPE = 1;
	public static final int BUY_FIELD_ALREADY_HAVE_OWNER = 2;
	public static final int BUY_FIELD_NO_ENOUGH_MONEY = 3;
	
	public static final int SELL_FIELD_WRONG_OWNER = 4;
	
	public static final int EXCHANGE_FIELD_WANTER_NOT_OWNER = 5;
	public static final int EXCHANGE_FIELD_OFFERER_NOT_OWNER = 6;
	
	public static final int RAID_FIELD_WRONG_FIELD = 7;
	
	public static final int RISK_FIELD_WRONG_FIELD = 8;
	
	public static final int UPGRADE_FIELD_NOT_ENOUGH_MONEY = 9;
	public static final int UPGRADE_FIELD_NOT_YOUR = 10;
	public static final int UPGRADE_FIELD_NOT_HAVE_OWNER = 11;
	public static final int UPGRADE_FIELD_WRONG_TYPE = 12;
}
