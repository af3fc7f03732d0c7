/*
 * Renders an HTML form for changing one user's two balances, real money and game money, and
 * submits it to action.addMoney. The user id from the URL is echoed into a hidden field so the
 * handler knows whom to credit. The heading falls back to the numeric id when no user with that id
 * is loaded.
 */
package monopoly.game.info.popups;

import core.net.http.HttpRequestData;

import monopoly.data.ApplicationData;
import monopoly.game.info.HtmlInfoPrinter;
import monopoly.game.info.HtmlInfoWriter;

public class AddMoneyPopup extends HtmlInfoWriter {
    private ApplicationData applicationData;

    public AddMoneyPopup(ApplicationData applicationData){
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

        htmlInfoPrinter.form("action.addMoney");
        htmlInfoPrinter.h1("Add money to "+(applicationData.getUserById(userId)!=null?HtmlInfoPrinter.escape(applicationData.getUserById(userId).name):userId));
        htmlInfoPrinter.print("Add money to user, to remove money from user type - E.G -100");
        htmlInfoPrinter.br();
        htmlInfoPrinter.br();

        htmlInfoPrinter.print("Real money(gold) value");
        // Both amounts default to 0, so a submission that changes only one currency leaves the
        // other at zero; per the page text, negative values subtract.
        htmlInfoPrinter.numericInput("money_real",15,"0");
        htmlInfoPrinter.br();

        htmlInfoPrinter.print("Game money(megalira) value");
        htmlInfoPrinter.numericInput("money_game",15,"0");
        htmlInfoPrinter.input("id","hidden",""+userId);
        htmlInfoPrinter.br();
        htmlInfoPrinter.br();
        htmlInfoPrinter.input("submit", "submit");

        htmlInfoPrinter.formEnd();
    }
}
