/*
 * Clears a user's ban. It closes the printer, returns silently if there is no id, and sets
 * ban_time to 0 in the user table. If the user is cached in ApplicationData, it also sets ban_time
 * to 0 on the cached object, so memory matches the database.
 */
package monopoly.game.info.actions;

import core.db.DBManager;
import core.net.http.HttpRequestData;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.info.HtmlInfoWriter;

/**
 *   unban player
 */
public class ActionUnBan extends HtmlInfoWriter{

    private DBManager dbManager;
    private ApplicationData applicationData;

    public ActionUnBan( DBManager dbManager , ApplicationData applicationData ){
        this.dbManager=dbManager;
        this.applicationData=applicationData;
    }

    public void writeInfo(HttpRequestData httpRequestData) {

        this.htmlInfoPrinter.close();

        if( !(httpRequestData.urlVariables.containsKey("id")) ){return;}

        // A non-numeric id makes parseInt throw before anything is written.
        int userId = Integer.parseInt(httpRequestData.urlVariables.get("id"));

        String sql = "UPDATE user SET ban_time=0 WHERE uid="+userId;
        dbManager.insert(sql);

        UserData userData =applicationData.getUserById(userId);
        if( userData!=null ) userData.ban_time =0;

    }
}
