/*
 * A field type that never forms a monopoly and sells for half its buy price. Its level is the
 * number of unmortgaged ways in its group held by the same owner. Whenever ownership or mortgage
 * state changes, the levels of every way in the group are recounted, so one change can alter the
 * others' levels.
 */
package monopoly.game.data;

import java.util.ArrayList;
import java.util.HashMap;

public class WayField extends Field {

    public WayField(String name, int index, int type) {
        super(name, index, type);
    }

    public WayField(String name, int index) {
        super(name, index);
    }

    @Override
    public void setMortgage(boolean mortgage) {
        // The parent runs first so getMortgage already shows the new state during the recount.
        super.setMortgage(mortgage);
        checkWaysLevel();
    }

    @Override
    public boolean isMonopoly() {
        return false;
    }

    @Override
    public int getSellPrice() {
        // Integer division rounds down, so a buy price of 2001 sells for 1000.
        return getBuyPrice()/2;
    }

    @Override
    public void setOwner(PlayerData owner) {
        super.setOwner(owner);
        //ownership changed, so way levels are recounted
        checkWaysLevel();
    }
    /**
     * Needs group set through Group.add and every owner to have a connection, since players are
     * keyed by connectionId.
     */
    private void checkWaysLevel(){
        //finding group of ways
        ArrayList<Field> allWays = group.getFields();
        //count not mortgaged ways per player
        HashMap<Integer, Integer> fieldsLevelsMaps = new HashMap<Integer, Integer>();
        int l = allWays.size();
        for (int i = 0;i<l;i++){
            Field field = allWays.get(i);
            // If a player owns three ways with one mortgaged, the count is 2, and all three of
            // their ways, the mortgaged one included, get level 2.
            if(field.getOwner()!=null&&!field.getMortgage()){
                int playerId = field.getOwner().connection.connectionId;
                if(!fieldsLevelsMaps.containsKey(playerId)){
                    fieldsLevelsMaps.put(playerId, 1);
                }else{
                    int value = fieldsLevelsMaps.get(playerId)+1;
                    fieldsLevelsMaps.put(playerId, value);
                }
            }
        }
        for (int i = 0;i<l;i++) {
            Field field = allWays.get(i);
            if (field.getOwner() == null) {
                field.level = 0;
            } else if (fieldsLevelsMaps.containsKey(field.getOwner().connection.connectionId)) {
                field.level = fieldsLevelsMaps.get(field.getOwner().connection.connectionId);
            } else {
                //owner has only mortgaged ways
                field.level = 1;
            }
        }
    }
}
