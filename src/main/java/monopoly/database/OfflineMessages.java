/*
 * Loads one page of a user's messages ordered by date: callers set userId, from, to and isInbox,
 * then call query(). generateQuerySql picks the receiverId filter with mark_delete=0 for the
 * inbox, or the senderId filter without it for the outbox. parseResult then turns each row into an
 * OfflineMessage in messages.
 */
package monopoly.database;

import core.db.DBManager;

import java.sql.SQLException;
import java.util.ArrayList;

import monopoly.data.OfflineMessage;

import org.apache.log4j.Logger;

/**
 * get messages from interval (inbox/outbox), ordered by date
 * from - offset of the first message
 * to - maximum number of messages
 *
 */
public class OfflineMessages extends BaseDBObject {
	
	private static Logger log = Logger.getLogger(OfflineMessages.class.getName());
	
	private final String queryPattern = "SELECT * FROM messages where (%s=%d AND mark_delete=0) ORDER BY date LIMIT %d OFFSET %d;";
	private final String outboxQueryPattern = "SELECT * FROM messages where %s=%d ORDER BY date LIMIT %d OFFSET %d;";
	
	private final String selectInbox = "receiverId";
	private final String selectOutbox = "senderId";


	public int userId;
	public int from;
	public int to;
	public boolean isInbox = true;
	public ArrayList<OfflineMessage> messages = new ArrayList<OfflineMessage>();
	
	public OfflineMessages(DBManager dbSource)
	{
		super(dbSource);
	}
	
	@Override
	protected void parseResult() 
	{
		super.parseResult();
		try
		{
			// Cleared on each query, so messages holds only the latest page; a failure mid-loop
			// keeps the rows read so far and logs the SQL.
			messages.clear();
			while (this.result.next())
			{
				int uid = this.result.getInt("uid");
				int senderId = this.result.getInt("senderId");
				int receiverId = this.result.getInt("receiverId");
				int readed = this.result.getInt("readed");
				long date = this.result.getLong("date");
				String messageString = this.result.getString("message");
				OfflineMessage message = new OfflineMessage(uid,senderId,receiverId,readed,date,messageString);
				messages.add(message);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			log.debug(this.sqlQueryString);
		}
		try 
		{
			this.result.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void generateQuerySql()
	{
		if (isInbox)
		{
			// to fills LIMIT and from fills OFFSET: userId 7, from 20 and to 10 give receiverId=7
			// ... LIMIT 10 OFFSET 20, the third page of ten.
			this.sqlQueryString = String.format(this.queryPattern,this.selectInbox,this.userId,this.to,this.from);
		}
		else
		{
			this.sqlQueryString = String.format(this.outboxQueryPattern,this.selectOutbox,this.userId,this.to,this.from);
		}
	}
	
	@Override
	protected void generateInsertSql() { }
	
}
