/*
 * Handles a ban request. It closes the printer first and needs delay, id and message. It converts
 * the delay, URL-decodes the message, echoes the values and executes BanCommand.
 */
package monopoly.game.info.actions;

import core.net.http.HttpRequestData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import monopoly.game.info.HtmlInfoPrinter;
import monopoly.game.info.HtmlInfoWriter;
import monopoly.net.commands.BanCommand;
import monopoly.net.commands.CommandsManager;

/**
 *   ban player
 */
public class ActionBan extends HtmlInfoWriter {

    public ActionBan(){

    }

    public void writeInfo(HttpRequestData httpRequestData) {
        this.htmlInfoPrinter.close();

        // If any key is missing, the request ends silently.
        if( !(httpRequestData.urlVariables.containsKey("delay"))||  !(httpRequestData.urlVariables.containsKey("id")) || !(httpRequestData.urlVariables.containsKey("message")) ){

            return;
        }

        int delay=0;

        // delay is given in minutes, converted to milliseconds
        if( httpRequestData.urlVariables.get("delay").length()>0 ){
            // For example, delay=1.5 gives 90000, and an empty value stays 0. The double-to-int
            // cast saturates, so more than about 35791 minutes yields Integer.MAX_VALUE.
            delay=(int)( Double.parseDouble(httpRequestData.urlVariables.get("delay")) * 1000*60 );
        }

        int userId = Integer.parseInt(httpRequestData.urlVariables.get("id"));
        String message="";

        try{
            // If decoding fails, the message stays empty.
            message =  URLDecoder.decode(httpRequestData.urlVariables.get("message"), "UTF-8");
        }catch (UnsupportedEncodingException e){e.printStackTrace();}

        htmlInfoPrinter.print("" + delay);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("" + userId);
        htmlInfoPrinter.br();
        htmlInfoPrinter.print(HtmlInfoPrinter.escape(message));

        BanCommand banCommand = (BanCommand)CommandsManager.getInstance().getCommand(BanCommand.class);
        banCommand.execute(userId , delay , message);

    }
}
