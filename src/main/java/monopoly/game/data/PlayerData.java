/*
 * Holds one player's money, board position, jail and timeout counters, connection and owned
 * fields. addOwnField and removeOwnField keep three things in step: the field's owner, ownFields,
 * and the ownMonopolies list. After each change they rerun Group.checkMonopoly on the field's
 * group.
 */
package monopoly.game.data;

import core.net.PlayerConnection;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class PlayerData {
    private static Logger log = Logger.getLogger(PlayerData.class.getName());
    //fields
    public ArrayList<Field> ownFields = new ArrayList<Field>();
    public ArrayList<Group> ownMonopolies = new ArrayList<Group>();
    public int sittingPlace;
    public int currentField = 0, nextField = 0;
    /**
     * Every player starts with 1500000.
     */
    public int money = 1500000;
    public int capital = 0;
    public int turnsInRow = 0;
    public Boolean isJail = false;
    public int timeOuts = 0;
    public int turnsInJail = 0;
    public PlayerConnection connection;
    public Boolean lastTurnDouble = false;
    public boolean isPlay = true;
    //methods
    public void removeOwnField(Field field){
        Field item;
        for (int i = 0;i<ownFields.size();i++) {
            item = ownFields.get(i);
            // The field is matched by reference, not by equals.
            if(item != field)
                continue;
            // A field that is listed but owned by someone else only prints a stack trace. The
            // removal still goes ahead.
            if(item.getOwner() != this) try {
                throw new Exception("illigable remove field operation");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The owner is cleared before checkMonopoly, so the group is judged without this
            // field.
            item.setOwner(null);
            ownFields.remove(i);
            // Way groups always report false here. removeMonopoly then runs, and removing a group
            // that is not listed leaves ownMonopolies unchanged.
            if(!item.group.checkMonopoly()){
              removeMonopoly(item.group);
          }
            break;
        }
    }
    public void addOwnField(Field field){
        ownFields.add(field);
        // setOwner must run before checkMonopoly so the new owner is counted; buying the last
        // field of a group adds it to ownMonopolies.
        field.setOwner(this);
        if(field.group.checkMonopoly()){
            addMonopoly(field.group);
        }
    }
    private void addMonopoly(Group group){
        group.owner = this;
        ownMonopolies.add(group);
    }
    private void removeMonopoly(Group group){
        group.owner = null;
        // Group does not override equals, so removal is by identity.
        ownMonopolies.remove(group);
    }

    @Override
    public String toString() {
        return "PlayerData{" +
                "money=" + money +
                ", currentField=" + currentField +
                ", connection=" + connection +
                '}';
    }


}
