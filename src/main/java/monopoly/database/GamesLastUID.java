/*
 * Reads the largest uid in the games table: generateQuerySql supplies a fixed descending,
 * single-row query, and parseResult stores that row's uid and closes the result set.
 */
package monopoly.database;

import core.db.DBManager;

import java.sql.SQLException;

/**
 * get last UID from games table
 */
public class GamesLastUID extends BaseDBObject
{
	
	private final String queryPattern = "SELECT uid FROM monopoly.games order by uid desc limit 1;";
	public int uid;
	
	public GamesLastUID(DBManager dbSource)
	{
		super(dbSource);
	}
	
	@Override
	protected void parseResult()
	{
		super.parseResult();
		try
		{
			// With an empty table next() returns false, the following getInt throws, the error is
			// printed and uid keeps its earlier value.
			this.result.next();
			this.uid = this.result.getInt("uid");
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
		this.sqlQueryString = this.queryPattern;
	}
	
	@Override
	protected void generateInsertSql() { }
	
}
