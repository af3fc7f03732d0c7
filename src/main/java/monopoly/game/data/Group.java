/*
 * Group keeps a set of board fields together with their indexes in two parallel lists, which add
 * keeps in step and which also links each field back to the group. checkMonopoly works out whether
 * every field shares one owner and writes that result onto each field. PlayerData sets and clears
 * owner; the group itself never assigns it.
 */
package monopoly.game.data;

import core.IDestroyable;

import java.util.ArrayList;

public class Group implements IDestroyable{
    /**
     * Field indexes in the order they were added. The setters replace either list on its own, so
     * they can drift apart from fields.
     */
    private ArrayList<Integer> groupData = new ArrayList<Integer>();
    public PlayerData owner = null;
    private ArrayList<Field> fields = new ArrayList<Field>();

    public void setFields(ArrayList<Field> fields) {
        this.fields = fields;
    }

    public ArrayList<Field> getFields() {
        return fields;
    }

    public void setGroupData(ArrayList<Integer> groupData) {
        this.groupData = groupData;
    }

    public ArrayList<Integer> getGroupData() {
        return groupData;
    }

    public boolean checkMonopoly(){
        // An empty group throws here. A group led by a WayField always reports false and leaves
        // its fields' flags unchanged.
        if(fields.get(0) instanceof WayField){
            return false;
        }
        boolean isMonopoly = true;
        // Owners are compared by reference. A group with no owners at all (every owner null)
        // therefore also yields true.
        PlayerData lastOwner = fields.get(0).getOwner();
        for(Field field:fields){
            if(lastOwner!=field.getOwner()){
                isMonopoly = false;
                break;
            }
        }
        for(Field field:fields){
            field.isMonopoly = isMonopoly;
        }
        return isMonopoly;
    }

    public void add(Field field){
        field.group = this;
        groupData.add(field.index);
        fields.add(field);
    }

    public Boolean isInGroup(int index){
        for (int i = 0;i<groupData.size();i++){
            // The Integer is unboxed, so this compares values, not references.
            if(groupData.get(i) == index){
                return true;
            }
        }
        return false;
    }

    @Override
    public void destroy() {
        // After destroy, add, checkMonopoly, isInGroup and the getters' callers hit
        // NullPointerException.
        groupData = null;
        fields = null;
    }
}
