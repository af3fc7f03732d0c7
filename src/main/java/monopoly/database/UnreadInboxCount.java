/*
 * Counts a user's unread inbox messages that are not marked deleted: set userId and call query();
 * parseResult stores the single COUNT row in messagesCount and closes the result.
 */
package monopoly.database;

import core.db.DBManager;

import java.sql.SQLException;

/**
 * get unread inbox messages count
 *
 *
 */
public class UnreadInboxCount extends BaseDBObject
{
	
	private final String queryPattern = "SELECT COUNT(receiverId) FROM messages WHERE (receiverId=%d AND mark_delete=0 AND readed=0);";
	public int userId;
	public int messagesCount;
	
	public UnreadInboxCount(DBManager dbSource) 
	{
		super(dbSource);
	}
	
	@Override
	protected void parseResult()
	{
		super.parseResult();
		// Reset before reading so that a failed read reports 0.
		this.messagesCount = 0;
		try
		{
			this.result.next();
			this.messagesCount = this.result.getInt("COUNT(receiverId)");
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
		this.sqlQueryString = String.format(queryPattern, this.userId);
	}
	
	@Override
	protected void generateInsertSql() { }
	
}
