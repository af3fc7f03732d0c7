/*
 * Handles a trade proposal from the player whose turn it is: the request names another player, an
 * amount of money to ask for, an amount to offer, and two lists of field ids to ask for and to
 * give. The handler ignores the request if the game has ended, if the sender is not the current
 * player, if the target is unknown, or if a money amount is negative or larger than the payer
 * holds. It then checks who owns each listed field and sends an error for a wrong owner. Only a
 * fully valid offer is stored in the game's exchangeData and forwarded to the target player alone.
 */
package monopoly.net.events.gameEvents;

import core.net.PlayerConnection;
import core.net.events.BaseEventHandler;
import core.net.packets.BytePacket;

import java.util.ArrayList;

import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.game.data.ErrorCodes;
import monopoly.game.data.PlayerData;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.ErrorCommand;

import org.apache.log4j.Logger;

public class ExchangeEvent extends BaseEventHandler {
    private static Logger log = Logger.getLogger(ExchangeEvent.class.getName());
    private GameFactory gameFactory;

    @Override
    public void handle(BytePacket packet, PlayerConnection from) {

        // A null game means the connection belongs to no game, so the request is dropped without
        // any reply.
        Game game = gameFactory.getGameByPlayer(from);
        if (game != null) {
            if (game.isEnd) {
                return;
            }

            if (game.gameData.currentPlayer.connection.connectionId != from.connectionId) {
                return;
            }

            // Player ids and connection ids are the same numbers here: the field-ownership checks
            // below compare wantPlayerId with an owner's connectionId.
            int wantPlayerId = (Integer) packet.output.get(0);
            if (game.get(wantPlayerId) == null) {
                return;
            }
            int wantMoney = (Integer) packet.output.get(1);
            int offerMoney = (Integer) packet.output.get(2);
            ArrayList<Integer> wantFields = (ArrayList<Integer>) packet.output.get(3);
            ArrayList<Integer> offerFields = (ArrayList<Integer>) packet.output.get(4);
            PlayerData wantedPlayer = game.gameData.getPlayer(wantPlayerId);
            // Money limits: an offer of 300 from a player holding 250 is dropped, and so is a
            // request for more than the target holds. If getPlayer returns null for the target,
            // only the two non-negative checks and the offer limit apply.
            if (wantMoney < 0 || offerMoney < 0 || offerMoney > game.gameData.currentPlayer.money
                    || (wantedPlayer != null && wantMoney > wantedPlayer.money)) {
                return;
            }

            Boolean hasWantFieldError = false;
            int wantFieldErrorId = 0;
            // Stops at the first asked-for field that has no owner or is not owned by the target,
            // and remembers its id for the error reply. An empty list passes.
            for(Integer wantField : wantFields)
            {
                if(game.gameField.getFieldData(wantField).getOwner() == null ||
                   game.gameField.getFieldData(wantField).getOwner().connection.connectionId != wantPlayerId)
                {
                    hasWantFieldError = true;
                    wantFieldErrorId = wantField;
                    break;
                }
            }

            Boolean hasOfferFieldError = false;
            int offerFieldErrorId = 0;
            // The same check for offered fields, which must all belong to the sender.
            for(Integer offerField : offerFields)
            {
                if(game.gameField.getFieldData(offerField).getOwner() == null ||
                   game.gameField.getFieldData(offerField).getOwner().connection.connectionId != from.connectionId)
                {
                    hasOfferFieldError = true;
                    offerFieldErrorId = offerField;
                    break;
                }
            }

            // The two error checks are independent, so one request can produce two error messages,
            // one for each list.
            if(hasWantFieldError)
            {
                ErrorCommand errorCommand = (ErrorCommand) CommandsManager.getInstance().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.EXCHANGE_FIELD_WANTER_NOT_OWNER, game.gameData.currentPlayer.connection, game, wantFieldErrorId);
            }

            if(hasOfferFieldError)
            {
                ErrorCommand errorCommand = (ErrorCommand) CommandsManager.getInstance().getCommand(ErrorCommand.class);
                errorCommand.execute(ErrorCodes.EXCHANGE_FIELD_OFFERER_NOT_OWNER, game.gameData.currentPlayer.connection, game, offerFieldErrorId);
            }

            if(!hasOfferFieldError && !hasWantFieldError)
            {
                // Stored state describes the pending trade so a later answer can settle it. The
                // field lists are stored as the same list objects that came in the packet.
                game.gameData.exchangeData.offerPlayerId = from.connectionId;
                game.gameData.exchangeData.wantPlayerId = wantPlayerId;
                game.gameData.exchangeData.offerMoney = offerMoney;
                game.gameData.exchangeData.wantMoney = wantMoney;
                game.gameData.exchangeData.offerFields = offerFields;
                game.gameData.exchangeData.wantFields = wantFields;

                // A valid offer counts as activity, so the current player's timeout count goes
                // back to zero.
                game.gameData.currentPlayer.timeOuts = 0;

                // The incoming packet is reused for the reply; its input is rebuilt as sender id,
                // wanted money, offered money, wanted fields and offered fields, in that order.
                packet.input = new ArrayList<Object>();
                packet.input.add(from.connectionId);
                packet.input.add(wantMoney);
                packet.input.add(offerMoney);
                packet.input.add(wantFields);
                packet.input.add(offerFields);
                game.get(wantPlayerId).send(packet);
            }
        }
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
