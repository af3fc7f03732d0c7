/*
 * Money card whose amount is not stored but recomputed on every read as a negative tax over all
 * fields in the current player's owned monopolies.
 */
package monopoly.game.operations.gameCards;

import monopoly.game.data.Field;
import monopoly.game.data.GameData;
import monopoly.game.data.Group;
import monopoly.game.data.PlayerData;

import org.apache.log4j.Logger;

public class MegapolisTaxCard extends MoneyCard {
    private static Logger log = Logger.getLogger(MegapolisTaxCard.class.getName());

    private GameData gameData;

    public MegapolisTaxCard(GameData gameData, int cardId){
        super(cardId);
        this.gameData = gameData;
    }

    @Override
    public int getMoneyValue() {
        PlayerData currentPlayer = gameData.currentPlayer;
        int taxValue = 0;
        for (Group ownMonopoly : currentPlayer.ownMonopolies){
            for (Field ownField : ownMonopoly.getFields()){
                // Max-level fields cost 100000 plus 50000 per level above one, e.g. level 5 gives
                // 300000; other fields cost 50000 per level.
                if (ownField.level == ownField.maxLevel){
                    int taxForField = 100000;
                    taxForField += (ownField.level-1)*50000;
                    log.debug("tax for " + ownField.name + " " + taxForField);
                    taxValue+=taxForField;
                } else{
                    taxValue+=ownField.level*50000;
                    log.debug("tax for #2" + ownField.name + " " + ((ownField.level)*50000));
                }
            }
        }
        // Negated so callers see a payment taken from the player.
        return -taxValue;
    }
}
