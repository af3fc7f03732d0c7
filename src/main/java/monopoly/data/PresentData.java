/*
 * Plain record of a present sent between two users, with price.
 */
package monopoly.data;

public class PresentData {
	
	public int senderId;
	public int receiverId;
	public int presentId;
	public int price;

}
