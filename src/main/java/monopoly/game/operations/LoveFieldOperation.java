/*
 * Draws a card from a shuffled pile for the current player and issues a card info command with the
 * card's id. A money card then changes the player's money, and a go-to card moves the player; each
 * change is followed by a command taken from the commands manager singleton. The pile holds twelve
 * cards, is shuffled when built, and is rebuilt and reshuffled as soon as it empties, so each card
 * is drawn once per cycle.
 */
package monopoly.game.operations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import monopoly.game.Game;
import monopoly.game.operations.gameCards.CardBase;
import monopoly.game.operations.gameCards.GoToCard;
import monopoly.game.operations.gameCards.MoneyCard;
import monopoly.net.commands.CardInfoCommand;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.CompassCommand;
import monopoly.net.commands.MoneyChangeCommand;

import org.apache.log4j.Logger;

public class LoveFieldOperation{
	private static Logger log = Logger.getLogger(LoveFieldOperation.class.getName());
	/**
	 * Remaining cards in draw order; index 0 is the next draw.
	 */
	private ArrayList<CardBase> cardsList = new ArrayList<>();
	private Game game;

	public LoveFieldOperation(Game game) {
		this.game = game;
		initialize();
	}

	public void doField() {
		CardBase card = cardsList.remove(0);
		// Refilling right after the last card is taken keeps the list non-empty for the next call,
		// and the drawn card is already held in a local variable.
		if (cardsList.size() == 0) {
			initialize();
		}
		CardInfoCommand cardInfoCommand = (CardInfoCommand) CommandsManager.getInstance()
				.getCommand(CardInfoCommand.class);
		cardInfoCommand.execute(game, card.id);

		if (card instanceof MoneyCard) {
			changeMoney(((MoneyCard) card).getMoneyValue());
		} else if (card instanceof GoToCard) {
			goToField(((GoToCard) card).getGoToIndex());
		}
	}

	private void goToField(int goToIndex) {
		// Sets the position directly, without passing through the fields in between.
		game.gameData.currentPlayer.currentField = goToIndex;
		CompassCommand command = (CompassCommand) CommandsManager.getInstance().getCommand(CompassCommand.class);
		command.execute(game, goToIndex);
	}

	private void changeMoney(int moneyValue) {
		game.gameData.currentPlayer.money += moneyValue;

		// The money change command runs after the money is updated, so it sees the new amount.
		MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand) CommandsManager.getInstance()
				.getCommand(MoneyChangeCommand.class);
		moneyChangeCommand.execute(game);
	}

	private void initialize() {
		cardsList.add(new GoToCard(39, 0));
		cardsList.add(new GoToCard(24, 1));

		cardsList.add(new MoneyCard(-120000, 2));
		cardsList.add(new MoneyCard(3000, 3));
		cardsList.add(new MoneyCard(-20000, 4));
		cardsList.add(new MoneyCard(-80000, 5));
		cardsList.add(new MoneyCard(-40000, 6));
		cardsList.add(new MoneyCard(-50000, 7));
		cardsList.add(new MoneyCard(150000, 8));
		cardsList.add(new MoneyCard(20000, 9));
		cardsList.add(new MoneyCard(70000, 10));
		cardsList.add(new MoneyCard(100000, 11));

		// A fresh nanoTime seed gives a different card order on each refill.
		long seed = System.nanoTime();
		Collections.shuffle(cardsList, new Random(seed));
	}
}
