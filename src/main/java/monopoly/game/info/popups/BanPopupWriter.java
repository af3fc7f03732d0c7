/*
 * Renders the ban form for one user, posting to action.ban with the ban length, a message and the
 * user id in a hidden field. As the page text explains, a ban time of 0 acts as a kick and an
 * empty message means none is sent. Both rules are left to the handler that receives the form.
 */
package monopoly.game.info.popups;

import core.net.http.HttpRequestData;

import monopoly.data.ApplicationData;
import monopoly.game.info.HtmlInfoPrinter;
import monopoly.game.info.HtmlInfoWriter;

public class BanPopupWriter extends HtmlInfoWriter {
    private ApplicationData applicationData;

    public BanPopupWriter(ApplicationData applicationData){
        this.applicationData=applicationData;
    }

    @Override
    public void writeInfo(HttpRequestData httpRequestData) {
        if(!httpRequestData.urlVariables.containsKey("id")) {
            htmlInfoPrinter.print("id is not defined");
            return;
        }
        // A non-numeric id makes parseInt throw here, before the form is started.
        final int userId=Integer.parseInt(httpRequestData.urlVariables.get("id"));

        htmlInfoPrinter.form("action.ban");
        htmlInfoPrinter.h1("Ban user "+(applicationData.getUserById(userId)!=null?HtmlInfoPrinter.escape(applicationData.getUserById(userId).name):userId));
        htmlInfoPrinter.print("For kick user isntead of ban set ban time to 0");
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("If message field is empty message will not be sent");
        htmlInfoPrinter.br();
        htmlInfoPrinter.br();

        htmlInfoPrinter.print("Ban time");
        // The pattern accepts a non-negative whole or decimal number of minutes, such as 10 or
        // 2.5, but rejects a sign or a leading dot; the field starts at 10.
        htmlInfoPrinter.textInput("delay",15,"10","^[0-9]\\d*(\\.\\d+)?$");
        htmlInfoPrinter.print(" in minutes");
        htmlInfoPrinter.br();
        htmlInfoPrinter.print("Message");
        htmlInfoPrinter.textInput("message",20,"Banlandı. (Geçmiş olsun)","");
        htmlInfoPrinter.input("id","hidden",""+userId);
        htmlInfoPrinter.br();
        htmlInfoPrinter.br();
        htmlInfoPrinter.input("submit", "submit");

        htmlInfoPrinter.formEnd();
    }
}
