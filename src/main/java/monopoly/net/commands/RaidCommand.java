/*
 * Lets a player with the mafia bonus raid a random field owned by someone else or by no one, then
 * broadcasts the result. Only fields of type 1 that are not part of a monopoly qualify; if none
 * exist the packet carries 0, 0, -1. Otherwise the raider's die is compared with a defender die,
 * each raised by 3 when its player has the bonus bonus, and the winner takes the field or the
 * loser pays its buy price.
 */
package monopoly.net.commands;

import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.Game;
import monopoly.game.data.Field;
import monopoly.game.data.PlayerData;
import monopoly.game.data.RollData;

import org.apache.log4j.Logger;

public class RaidCommand extends BaseCommand
{
	private static Logger log = Logger.getLogger(RaidCommand.class.getName());

	private RollData dice = new RollData();
	private BytePacket raidResultPacket;
	private ApplicationData applicationData;
	/**
	 * Holds the raider's user for the current call and is reassigned at the start of each execute.
	 */
	private UserData userData;

	public void execute(Game game, PlayerData playerData)
	{
		userData = applicationData.getUserById(playerData.connection.connectionId);
		if(!userData.mafiaBonusActive)
		{
			return;
		}
		int result = 0;
		PlayerData requestedPlayer = game.gameData.getPlayer(playerData.connection.connectionId);
		if(requestedPlayer == null)
		{
			return;
		}
		Field selectedField = getFieldToRaid(game, playerData);
		if(selectedField == null)
		{
			raidResultPacket.input = new ArrayList<Object>();
			raidResultPacket.input.add(0);
			raidResultPacket.input.add(0);
			raidResultPacket.input.add(-1);
			game.broadcastForAll(raidResultPacket);
			return;
		}
		PlayerData selectedPlayer = selectedField.getOwner();
		// Two separate rolls, where dice1 is the raider's and dice2 the defender's; with the
		// raider's bonus active, a roll of 2 against 4 becomes 5 against 4 and wins.
		int dice1 = dice.roll();
		int dice2 = dice.roll();
		if(userData.bonusBonusActive)
		{
			dice1 +=3;
		}
		if(selectedPlayer == null)
		{
			result = tryFreeField(selectedField, requestedPlayer, dice1, dice2);
		}
		else
		{
			result = tryOwnField(selectedField, selectedPlayer, requestedPlayer, dice1, dice2);
		}
		raidResultPacket.input = new ArrayList<Object>();
		raidResultPacket.input.add(playerData.connection.connectionId);
		raidResultPacket.input.add(selectedField.index);
		raidResultPacket.input.add(result);
		game.broadcastForAll(raidResultPacket);
	}

	private int tryOwnField(Field field, PlayerData owner, PlayerData player, int dice1, int dice2)
	{
		if(applicationData.getUserById(owner.connection.connectionId).bonusBonusActive)
		{
			dice2 +=3;
		}
		// Ties go to the defender, so 4 against 4 costs the raider the buy price, which the owner
		// receives.
		if(dice1 > dice2)
		{
			owner.removeOwnField(field);
			player.addOwnField(field);
		}
		else
		{
			player.money-=field.getBuyPrice();
			owner.money+=field.getBuyPrice();
		}
		return (dice1 > dice2) ? 1 : 0;
	}

	private int tryFreeField(Field field, PlayerData player, int dice1, int dice2)
	{
		// On a free field a lost raid still charges the buy price, which is paid to no one.
		if(dice1 > dice2)
		{
			player.addOwnField(field);
		}
		else
		{
			player.money-=field.getBuyPrice();
		}
		return (dice1 > dice2) ? 1 : 0;
	}

	private Field getFieldToRaid(Game game, PlayerData playerData)
	{
		ArrayList<Field> fields = new ArrayList<>();
		for(Field ownField :game.gameField.fieldsList)
		{
			if(!ownField.isMonopoly() && ownField.type == 1 && ownField.getOwner() != playerData)
			{
				fields.add(ownField);
			}
		}
		if(fields.size() == 0)
		{
			return null;
		}
		return fields.get((int) (Math.random() * (fields.size())));
	}

	public void setApplicationData(ApplicationData applicationData)
	{
		this.applicationData = applicationData;
	}

	public void setRaidResultPacket(BytePacket raidResultPacket)
	{
		this.raidResultPacket = raidResultPacket;
	}
}
