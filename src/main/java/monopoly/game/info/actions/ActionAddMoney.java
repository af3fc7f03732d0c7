/*
 * Handles a request that changes a user's real and game money by signed amounts. It checks and
 * parses money_real, money_game and id, and echoes them. It finds the user in the application
 * cache, or loads the user from the database and caches it. It applies both changes in memory and
 * writes game, real and earned money to the user table. The output is closed once the user is
 * found, before the balances change.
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
 * add or subtract real and game money on a user account
 */
public class ActionAddMoney extends HtmlInfoWriter {

    private ApplicationData applicationData;
    private DBManager dbManager;

    public ActionAddMoney(ApplicationData applicationData , DBManager dbManager){
        this.applicationData=applicationData;
        this.dbManager=dbManager;
    }

    public void writeInfo(HttpRequestData httpRequestData) {

        // All three keys must be present; otherwise the given values are echoed, escaped, and no
        // balance changes.
        if( !(httpRequestData.urlVariables.containsKey("money_real"))|| !(httpRequestData.urlVariables.containsKey("money_game"))||  !(httpRequestData.urlVariables.containsKey("id")) ){
            this.htmlInfoPrinter.print( "one of parameters is not defined" );
            htmlInfoPrinter.br();
            htmlInfoPrinter.print( "money_real="+HtmlInfoPrinter.escape(httpRequestData.urlVariables.get("money_real")) );
            htmlInfoPrinter.br();
            htmlInfoPrinter.print( "money_game="+HtmlInfoPrinter.escape(httpRequestData.urlVariables.get("money_game")) );
            htmlInfoPrinter.br();
            htmlInfoPrinter.print( "id=" + HtmlInfoPrinter.escape(httpRequestData.urlVariables.get("id")) );
            htmlInfoPrinter.br();

            return;
        }

        int money_real=0;
        int money_game=0;

        // Either amount may be empty, which counts as 0; a non-numeric value makes parseInt throw.
        if( httpRequestData.urlVariables.get("money_real").length()>0 ){
            money_real=Integer.parseInt(httpRequestData.urlVariables.get("money_real"));
        }

        if( httpRequestData.urlVariables.get("money_game").length()>0 ){
            money_game=Integer.parseInt(httpRequestData.urlVariables.get("money_game"));
        }
        int userId = Integer.parseInt(httpRequestData.urlVariables.get("id"));

        htmlInfoPrinter.print("" + money_real);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("" + money_game);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("" + userId);

        UserData userData =  applicationData.getUserById(userId);
        // This uses the same cache-then-database lookup as the energy action, keeping one shared
        // object per user.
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

        this.htmlInfoPrinter.close();
        userData.money_real=userData.money_real+money_real;
        // Game money goes through addMoneyGame, while real money is added directly here.
        userData.addMoneyGame(money_game);
        // Real money is clamped at zero: 10 with money_real=-25 gives -15, which is stored as 0.
        if( userData.money_real<0 )userData.money_real=0;

        DBQueryData dbQueryData = new DBQueryData();

        // money_earn is written from the in-memory user as it stands; this action itself does not
        // change it.
        dbQueryData
                .clear()
                .addArgument("UPDATE")
                .addArgument("user")
                .addArgument("SET")
                .addData("money_game" ,userData.getMoney_game())
                .addData("money_real" ,userData.money_real)
                .addData("money_earn" ,userData.money_earn)
                .addArgument("WHERE")
                .addData("uid" , userData.uid)
        ;
        dbManager.insert(dbQueryData.getData());

    }

}
