/*
 * Counts a user's inbox messages that are not marked deleted: set userId and call query();
 * generateQuerySql fills the pattern, then parseResult reads the single COUNT row into
 * messagesCount and closes the result.
 */
package monopoly.database;

import core.db.DBManager;

import java.sql.SQLException;

/**
 * get inbox messages count
 *
 *
 */
public class InboxMessagesCount extends BaseDBObject
{
	
	private final String queryPattern = "SELECT COUNT(receiverId) FROM messages WHERE (receiverId=%d AND mark_delete=0);";
	public int userId;
	public int messagesCount;
	
	public InboxMessagesCount(DBManager dbSource) 
	{
		super(dbSource);
	}
	
	@Override
	protected void parseResult()
	{
		super.parseResult();
		// Reset first so that a failed read leaves 0 rather than a previous count.
		this.messagesCount = 0;
		try
		{
			this.result.next();
			this.messagesCount = this.result.getInt("COUNT(receiverId)");
		}
		catch (SQLException e)
		{
			e.printStackTrace();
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
		this.sqlQueryString = String.format(queryPattern, this.userId);
	}
	
	@Override
	protected void generateInsertSql() { }
	
}
