/*
 * Handles a request that changes a user's energy by a signed amount. It checks and parses the
 * energyValue and id parameters and echoes them. It finds the user in the application cache, or
 * loads the user from the database and caches it. It then updates the energy in memory and writes
 * the new value to the user table.
 */
package monopoly.game.info.actions;

import core.db.DBManager;
import core.db.DBQueryData;
import core.net.http.HttpRequestData;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.info.HtmlInfoPrinter;
import monopoly.game.info.HtmlInfoWriter;

/**
 * add or subtract energy on a user account
 */
public class ActionAddEnergy extends HtmlInfoWriter{

    private ApplicationData applicationData;
    private DBManager dbManager;

    public ActionAddEnergy(ApplicationData applicationData , DBManager dbManager){
        this.applicationData=applicationData;
        this.dbManager=dbManager;
    }

    public void writeInfo(HttpRequestData httpRequestData) {

        // Both keys must be present. If one is missing, the values that were given are echoed,
        // escaped, and nothing changes.
        if( !(httpRequestData.urlVariables.containsKey("energyValue"))||  !(httpRequestData.urlVariables.containsKey("id")) ){
            this.htmlInfoPrinter.print( "one of parameters is not defined" );
            htmlInfoPrinter.br();
            htmlInfoPrinter.print( "energyValue="+HtmlInfoPrinter.escape(httpRequestData.urlVariables.get("energyValue")) );
            htmlInfoPrinter.br();
            htmlInfoPrinter.print( "id=" + HtmlInfoPrinter.escape(httpRequestData.urlVariables.get("id")) );
            htmlInfoPrinter.br();

            return;
        }

        int energy=0;

        // An empty energyValue counts as 0; a non-numeric one makes parseInt throw
        // NumberFormatException.
        if( httpRequestData.urlVariables.get("energyValue").length()>0 ){
            energy=Integer.parseInt(httpRequestData.urlVariables.get("energyValue"));
        }

        int userId = Integer.parseInt(httpRequestData.urlVariables.get("id"));

        htmlInfoPrinter.print(""+energy);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print(""+userId);

        UserData userData =  applicationData.getUserById(userId);
        // On a cache miss the database is used, and a found user is put into the cache so that
        // later requests and this update share one object.
        if( userData==null ){
            userData =dbManager.getUserData(userId);
            if( userData!=null ){
                applicationData.putUser(userData);
            }
        }
        if( userData==null ) {
            htmlInfoPrinter.print("User data not found");
            htmlInfoPrinter.br();
            return;
        }


        userData.energy=userData.energy+energy;
        // Energy never goes below zero: 5 with an energyValue of -8 gives -3, which is stored as
        // 0.
        if( userData.energy<0 )userData.energy=0;

        DBQueryData dbQueryData = new DBQueryData();


        dbQueryData
                .clear()
                .addArgument("UPDATE")
                .addArgument("user")
                .addArgument("SET")
                .addData("energy" ,userData.energy)
                .addArgument("WHERE")
                .addData("uid" , userData.uid)
        ;
        // The stored value is the clamped total, not the delta.
        dbManager.insert(dbQueryData.getData());


      this.htmlInfoPrinter.close();
    }
}
