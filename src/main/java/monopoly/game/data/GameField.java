/*
 * Models the board as an ordered list of fields plus groups of fields. setSize must come before
 * initialize, which only sets the list capacity and leaves it empty. Fields are then appended with
 * setFieldData, so a field's index is its position in the order added. After that, groups can be
 * built from those indices.
 */
package monopoly.game.data;

import java.util.ArrayList;

public class GameField {

	public ArrayList<Field> fieldsList;
	private ArrayList<Group> groups = new ArrayList<Group>();
	private int size;
	
	public void initialize() {
		this.fieldsList =  new ArrayList<Field>(this.size);
	}
	
	public Field getFieldData(int index) {
		return fieldsList.get(index);
	}
	
	public Field setFieldData(Field fieldData) {
		this.fieldsList.add(fieldData);
		
		return fieldData;
	}
	
	/**
	 * Returns the first group containing the index, or null.
	 */
	public Group getGroupFor(int index) {
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).isInGroup(index)) {
				return groups.get(i);
			}
		}

		return null;
	}
	
	/**
	 * Overwrites the type of each listed field and groups them. Each index must already exist in
	 * fieldsList.
	 */
	public void addGroup(Integer[] v, int type) {
		Group group = new Group();
		for (int i = 0; i < v.length; i++) {
			fieldsList.get(v[i]).type = type;
			group.add(fieldsList.get(v[i]));
		}
		groups.add(group);
	}
	
	/**
	 * Groups the consecutive indices from..from+size-1, e.g. (3, 2) groups fields 3 and 4.
	 */
	public void addGroupRange(int from, int size, int color) {
		Group group = new Group();
		for (int i = from; i < (from + size); i++) {
			group.add(fieldsList.get(i));
		}
		groups.add(group);
	}
	
	public int getSize() {
		return size;
	}
	
	public void setSize(int value) {
		this.size = value;
	}
	
	/**
	 * Both lists are nulled, so the board cannot be used after this.
	 */
	public void destroy() {
		for(Group group: groups) {
			group.destroy();
		}
		for(Field field: fieldsList) {
			field.destroy();
		}
		fieldsList = null;
		groups = null;
	}
}
