/*
 * Plain record of one stored message between two users, with an int read flag and long timestamp.
 */
package monopoly.data;

public class OfflineMessage {

	public int senderId;
	public int receiverId;
	public long date;
	public int uid;
	public int readed;
	public String message;

	/**
	 * Arguments come as uid, sender, receiver, readed, date, message, not in field order.
	 */
	public OfflineMessage(int uid, int senderId, int receiverId, int readed, long date, String message)
	{
		this.senderId = senderId;
		this.receiverId = receiverId;
		this.date = date;
		this.uid = uid;
		this.readed = readed;
		this.message = message;
	}

}
