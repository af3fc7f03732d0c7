/*
 * Base for query objects. query() closes any previous ResultSet that is still open, calls
 * generateQuerySql, runs sqlQueryString through the DBManager and passes the ResultSet to
 * parseResult. insert() likewise builds sqlInsertString before sending it. Subclasses set their
 * parameters and override these hooks.
 */
package monopoly.database;

import core.db.DBManager;

import java.sql.ResultSet;
import java.sql.SQLException;

public class BaseDBObject 
{
	public String sqlQueryString = "";
	protected String sqlInsertString = "";
	protected DBManager dataBaseSource;
	protected ResultSet result;
	
	public BaseDBObject(DBManager dbSource) 
	{
		this.dataBaseSource = dbSource;
	}
	
	public void insert()
	{
		generateInsertSql();
		this.dataBaseSource.insert(sqlInsertString);
	}
	
	public void query()
	{
		try 
		{
			// An open leftover result is reported with a stack trace and then closed, not reused.
			if (this.result != null)
			{
				if (!this.result.isClosed())
				{
					try 
					{
						throw new Exception("try to do new query but old result not closed");
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
					this.result.close();
				}
			}
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		
		generateQuerySql();		
		result = dataBaseSource.query(sqlQueryString);
		parseResult();
	}
	
	protected void generateQuerySql() { }
	protected void generateInsertSql() { }	
	protected void parseResult() { }
	
}
