/*
 * Disconnects a user, optionally stores a ban expiry on the cached UserData and in the user table,
 * then announces it through SendChatMessageCommand. The setters must run before execute.
 */
package monopoly.net.commands;

import core.ChatMessage;
import core.db.DBManager;
import core.net.PlayerConnection;
import core.threading.SessionManager;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;

import org.apache.log4j.Logger;

public class BanCommand extends BaseCommand {

	private ApplicationData applicationData;
	private SessionManager sessionManager;

	private DBManager dbManager = new DBManager();
	private static Logger log = Logger.getLogger(BanCommand.class.getName());

	/**
	 * timeValue is milliseconds added to the clock: 60000 sets ban_time one minute from now, and
	 * zero or less only kicks.
	 */
	public void execute(int userId, int timeValue, String message)
	{
		UserData user = applicationData.getUserById(userId);
		// This is null when the user has no connection in session -2; kick then does nothing.
		PlayerConnection connection = sessionManager.getSession(-2).get(userId);
		kick(connection);
		log.debug("Time value "+timeValue);
		if(timeValue > 0) {
			if(user != null){
				user.ban_time = System.currentTimeMillis() + timeValue;
			}

			// The clock is read again here, so this value may differ slightly from the cached one.
			String sql = "UPDATE user SET ban_time="+(System.currentTimeMillis() + timeValue)+" WHERE uid=" + userId;
			dbManager.insert(sql);
		}
		// The chat goes out only for a connected user and a non-empty message, as name, space,
		// message.
		if(connection != null) {
			if(message.length() > 0){
				ChatMessage chatMessage = new ChatMessage(-1, -2, user.name + " " + message);
				SendChatMessageCommand chatMessageCommand = (SendChatMessageCommand) CommandsManager.getInstance().getCommand(SendChatMessageCommand.class);
				chatMessageCommand.broadcastForAll(chatMessage, sessionManager.getSession(-2));
			}
		}
	}

	public void kick(PlayerConnection connection){
		if(connection != null){
			connection.internalClose();
		}
	}

	public void setDbManager(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	public void setApplicationData(ApplicationData applicationData)
	{
		this.applicationData = applicationData;
	}

	public void setSessionManager(SessionManager sessionManager)
	{
		this.sessionManager = sessionManager;
	}

}
