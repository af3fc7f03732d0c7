/*
 * Counts every message a user sent, deleted or not: set userId, call query(), and parseResult
 * reads the single COUNT(senderId) row into messagesCount.
 */
package monopoly.database;

import core.db.DBManager;

import java.sql.SQLException;

/**
 * get outbox messages count
 *
 *
 */
public class OutboxMessagesCount extends BaseDBObject
{
	
	private final String queryPattern = "SELECT COUNT(senderId) FROM messages WHERE senderId=%d;";
	public int userId;
	public int messagesCount;
	
	public OutboxMessagesCount(DBManager dbSource) 
	{
		super(dbSource);
	}
	
	@Override
	protected void parseResult()
	{
		super.parseResult();
		// Stays 0 if next() or getInt throws; the close call sits in the same try, after the read.
		this.messagesCount = 0;
		try
		{
			this.result.next();
			this.messagesCount = this.result.getInt("COUNT(senderId)");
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
