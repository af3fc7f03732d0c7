/*
 * Renders one page of the purchases table as HTML: ten rows ordered by date, then a pair of paging
 * buttons. writeInfo reads the page number from the URL, queries the database, prints each row's
 * fields, and passes the page and its row counter to writeMenu. writeMenu decides which buttons
 * are disabled.
 */
package monopoly.game.info.writers;

import core.db.DBManager;
import core.net.http.HttpRequestData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import monopoly.game.info.HtmlInfoWriter;

public class PurchasesInfoWriter extends HtmlInfoWriter {
    private DBManager dbManager;

    public PurchasesInfoWriter(DBManager dbManager){
        this.dbManager=dbManager;
    }

    @Override
    public void writeInfo(HttpRequestData httpRequestData) {
        htmlInfoPrinter.h1("Purchases");
        int page=0;
        // Without a request or a "page" variable, the first page is shown; a non-numeric value
        // makes parseInt throw NumberFormatException.
        if(httpRequestData!=null&&httpRequestData.urlVariables.get("page")!=null){
            page=Integer.parseInt(httpRequestData.urlVariables.get("page"));
        }
        int resultSize=0;
        // The offset is page*10, so page 2 gives "LIMIT 20, 10" and selects the 21st to 30th
        // purchases by date.
        ResultSet result=dbManager.query("SELECT * FROM purchases ORDER BY date LIMIT "+(page*10)+", 10;");
        try {
            // resultSize starts from the value getFetchSize returns, and the loop below adds one
            // per row read.
            resultSize= result.getFetchSize();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        htmlInfoPrinter.print("Count="+resultSize);
        htmlInfoPrinter.br();

        htmlInfoPrinter.br();
        try{
            while(result.next()){
                htmlInfoPrinter.b("order uid "+result.getInt("uid"));
                htmlInfoPrinter.br();
                htmlInfoPrinter.print("payment id="+result.getLong("paymentId"));
                htmlInfoPrinter.br();
                // The date column is read as epoch milliseconds and printed through Date.toString.
                htmlInfoPrinter.print("date="+new Date(result.getLong("date")).toString());
                htmlInfoPrinter.br();
                // Only a stored value of 1 prints as true; any other value prints false.
                htmlInfoPrinter.print("completed="+(result.getInt("completed")==1?"true":"false"));
                htmlInfoPrinter.br();
                // Each callback and details text goes into a collapsible details block with the
                // given label.
                htmlInfoPrinter.details("order_callback",result.getString("order_call_back"));
                htmlInfoPrinter.details("order_details",result.getString("order_details"));
                htmlInfoPrinter.br();
                resultSize++;
            }
            result.close();
        }catch (SQLException e){
            e.printStackTrace();
        }

        writeMenu(page, resultSize);
    }

    private void writeMenu(int page, int resultSize){
        // On page 0 the previous-page button is disabled, although its link still points to page
        // -1.
        if(page!=0)
            htmlInfoPrinter.button("info.purchases?page="+(page-1),"nextPage", false);
        else
            htmlInfoPrinter.button("info.purchases?page="+(page-1),"nextPage", true);
        htmlInfoPrinter.print(" ");
        // The next-page button is enabled only when the counter reached 10 or more; for example, a
        // page with 4 rows and a starting count of 0 disables it.
        if(resultSize>=10)
            htmlInfoPrinter.button("info.purchases?page="+(page+1),"nextPage", false);
        else
            htmlInfoPrinter.button("info.purchases?page="+(page+1),"nextPage", true);
        htmlInfoPrinter.br();
    }
}
