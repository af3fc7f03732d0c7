/*
 * Applies buying, upgrading and selling of a board field to the player's money, owned fields and
 * the field's level.
 */
package monopoly.game.operations;

import monopoly.game.data.Field;
import monopoly.game.data.PlayerData;
import monopoly.game.data.WayField;

import org.apache.log4j.Logger;

public class FieldOperations {
    private static Logger log = Logger.getLogger(FieldOperations.class.getName());
    public void buy(Field field, PlayerData buyer) {
        buyer.addOwnField(field);
        buyer.money -= field.getBuyPrice();
    }

    public void upgrade(Field fieldData, PlayerData owner) {
        // At max level the upgrade is skipped and no money is taken.
        if (fieldData.level != fieldData.maxLevel) {
            owner.money -= fieldData.getUpgradePrice();
            fieldData.level++;
        }
    }

    public void sell(Field field, PlayerData owner) {
        owner.money += field.getSellPrice();
        // Only a field whose class is not exactly WayField and that has a level loses one level. A
        // WayField, or a field at level zero, is removed from the owner instead.
        if (field.getClass() != WayField.class && field.level > 0) {
            field.level--;
        } else {
            owner.removeOwnField(field);
        }
    }
}
