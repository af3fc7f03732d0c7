/*
 * Renders an HTML form that asks how much energy to add to one user and posts it to the
 * action.addEnergy handler. The target user comes from the id URL variable and is carried back in
 * a hidden field. The heading shows the user's escaped name when ApplicationData knows the id, and
 * the bare number otherwise.
 */
package monopoly.game.info.popups;

import core.net.http.HttpRequestData;

import monopoly.data.ApplicationData;
import monopoly.game.info.HtmlInfoPrinter;
import monopoly.game.info.HtmlInfoWriter;

public class AddEnergyPopup extends HtmlInfoWriter{
    private ApplicationData applicationData;

    public AddEnergyPopup(ApplicationData applicationData){
        this.applicationData=applicationData;
    }

    @Override
    public void writeInfo(HttpRequestData httpRequestData) {
        // Without an id the form cannot target anyone, so only a message is printed.
        if(!httpRequestData.urlVariables.containsKey("id")) {
            htmlInfoPrinter.print("id is not defined");
            return;
        }
        // A non-numeric id makes parseInt throw NumberFormatException here, before any form output
        // is written.
        final int userId=Integer.parseInt(httpRequestData.urlVariables.get("id"));

        htmlInfoPrinter.form("action.addEnergy");
        htmlInfoPrinter.h1("Add energy to "+(applicationData.getUserById(userId)!=null?HtmlInfoPrinter.escape(applicationData.getUserById(userId).name):userId));
        htmlInfoPrinter.print("Add energy to user even more then energy max, to remove energy from user type - E.G -100");
        htmlInfoPrinter.br();
        htmlInfoPrinter.br();

        htmlInfoPrinter.print("Energy value");
        // Defaults to 1; as the page text says, a negative value removes energy and the amount may
        // push past the energy maximum.
        htmlInfoPrinter.numericInput("energyValue",15, "1");
        htmlInfoPrinter.input("id","hidden",""+userId);
        htmlInfoPrinter.br();
        htmlInfoPrinter.br();
        htmlInfoPrinter.input("submit", "submit");

        htmlInfoPrinter.formEnd();
    }
}
