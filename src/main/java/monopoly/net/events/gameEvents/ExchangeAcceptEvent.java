/*
 * Applies the pending trade stored in gameData.exchangeData when the player it was offered to
 * accepts. The net money is moved between the two players. Offered fields go to the wanted player
 * and wanted fields go to the offerer. The full trade is then broadcast to everyone in the game.
 * Both players' timeout counts are reset and the exchange data is cleared.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.data.Field;
import monopoly.game.data.PlayerData;

public class ExchangeAcceptEvent extends BaseEventHandler {

    private GameFactory gameFactory;

    private BytePacket exchangeApplyPacket;

    @Override
    public void handle(BytePacket packet, PlayerConnection from) {
        Game game = gameFactory.getGameByPlayer(from);
        if (game != null) {
            if (game.isEnd) {
                return;
            }

            // Both players are looked up by the ids stored in exchangeData before the sender is
            // checked.
            PlayerData offeredPlayer = game.gameData.getPlayer(game.gameData.exchangeData.offerPlayerId);
            PlayerData wantedPlayer = game.gameData.getPlayer(game.gameData.exchangeData.wantPlayerId);

            // Only the player the offer was made to can accept; an accept from anyone else,
            // including the offerer, is ignored.
            if (from.connectionId != game.gameData.exchangeData.wantPlayerId) {
                return;
            }

            // Money moves as one net amount. If offerMoney is 300 and wantMoney is 100,
            // moneyChange is 200: the offerer loses 200 and the wanted player gains 200. A
            // negative value moves money the other way.
            int moneyChange = game.gameData.exchangeData.offerMoney - game.gameData.exchangeData.wantMoney;

            offeredPlayer.money -= moneyChange;
            wantedPlayer.money += moneyChange;
            Field field;
            // Each offered field is removed from the offerer's list and added to the wanted
            // player's; the loop below does the reverse for the wanted fields.
            for (Integer offerField : game.gameData.exchangeData.offerFields) {
                field = game.gameField.getFieldData(offerField);
                offeredPlayer.removeOwnField(field);
                wantedPlayer.addOwnField(field);
            }

            for (Integer wantField : game.gameData.exchangeData.wantFields) {
                field = game.gameField.getFieldData(wantField);
                wantedPlayer.removeOwnField(field);
                offeredPlayer.addOwnField(field);
            }

            // The broadcast lists wanted-side values before offered-side ones: wantPlayerId,
            // offerPlayerId, wantMoney, offerMoney, wantFields, offerFields.
            exchangeApplyPacket.input = new ArrayList<Object>();
            exchangeApplyPacket.input.add(game.gameData.exchangeData.wantPlayerId);
            exchangeApplyPacket.input.add(game.gameData.exchangeData.offerPlayerId);
            exchangeApplyPacket.input.add(game.gameData.exchangeData.wantMoney);
            exchangeApplyPacket.input.add(game.gameData.exchangeData.offerMoney);
            exchangeApplyPacket.input.add(game.gameData.exchangeData.wantFields);
            exchangeApplyPacket.input.add(game.gameData.exchangeData.offerFields);
            game.broadcastForAll(exchangeApplyPacket);

            offeredPlayer.timeOuts = 0;
            wantedPlayer.timeOuts = 0;
            // Cleared last, after every value in exchangeData has been read for the transfer and
            // the packet.
            game.gameData.exchangeData.clear();
        }
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }

    public void setExchangeApplyPacket(BytePacket exchangeApplyPacket) {
        this.exchangeApplyPacket = exchangeApplyPacket;
    }
}
