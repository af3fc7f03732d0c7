/*
 * Serves an HTTP endpoint for admin pages and callbacks. Each request path is looked up in a table
 * of writers that render info pages or popups or run admin actions, and all of them print through
 * one shared printer into the HTTP server. The constructor wires server, output and printer;
 * initialize, which must follow all the setters, registers the session and fills the path table;
 * afterRun then starts listening. Requests that carry a hub.challenge query variable or a raw body
 * bypass the table: the first has the challenge value echoed back, the second goes to the payment
 * service.
 */
package monopoly.net;

import core.Timer;
import core.db.DBManager;
import core.net.Session;
import core.net.http.HttpDataListener;
import core.net.http.HttpRequestData;
import core.net.http.HttpServer;
import core.threading.SessionManager;

import java.util.HashMap;

import monopoly.data.ApplicationData;
import monopoly.game.GameFactory;
import monopoly.game.info.HtmlInfoPrinter;
import monopoly.game.info.HtmlInfoWriter;
import monopoly.game.info.HttpInfoOutput;
import monopoly.game.info.actions.ActionAddEnergy;
import monopoly.game.info.actions.ActionAddMoney;
import monopoly.game.info.actions.ActionBan;
import monopoly.game.info.actions.ActionException;
import monopoly.game.info.actions.ActionProxy;
import monopoly.game.info.actions.ActionRestart;
import monopoly.game.info.actions.ActionShutdown;
import monopoly.game.info.actions.ActionUnBan;
import monopoly.game.info.actions.RecalculateGames;
import monopoly.game.info.actions.RecalculateLevel;
import monopoly.game.info.actions.RecalculateRaiting;
import monopoly.game.info.popups.AddEnergyPopup;
import monopoly.game.info.popups.AddMoneyPopup;
import monopoly.game.info.popups.BanPopupWriter;
import monopoly.game.info.popups.RestartPopupWriter;
import monopoly.game.info.writers.ChatDataInfoWriter;
import monopoly.game.info.writers.GenerateInfoWriter;
import monopoly.game.info.writers.MainInfoWriter;
import monopoly.game.info.writers.PurchasesInfoWriter;
import monopoly.game.info.writers.SessionInfoWriter;
import monopoly.game.info.writers.UserDataInfoWriter;
import monopoly.game.info.writers.games.GameInfoWriter;
import monopoly.game.info.writers.games.GamesInfoMainPage;
import monopoly.game.info.writers.games.GamesInfoWriter;
import monopoly.game.info.writers.games.StoredGamesInfoWriter;
import monopoly.game.info.writers.usersInfo.UsersMainPageWriter;
import monopoly.payment.PaymentService;

import org.apache.log4j.Logger;

public class HttpConnectionSession extends Session implements HttpDataListener {
    static Logger log = Logger.getLogger(HttpConnectionSession.class.getName());

    private HttpServer httpServer;
    private SessionManager sessionManager;
    private ApplicationData applicationData;
    private PaymentService paymentService;
    private GameFactory gameFactory;
    private DBManager dbManager;

    private HttpInfoOutput httpInfoOutput;
    private HtmlInfoPrinter htmlInfoPrinter;

    /**
     * Maps an exact request path such as info.server to the writer that answers it. Keys match
     * only as spelled, including action.unbun and action.recalcualteRaiting.
     */
    private HashMap<String, HtmlInfoWriter> writersMap = new HashMap<>();

    private Timer timer;


    public HttpConnectionSession() {
        super("HttpConnectionSession", -4);

        //todo: properties
        httpServer = new HttpServer(6789);
        // Registering itself as listener routes every incoming request to handleHttpRequest.
        httpServer.setListener(this);


        httpInfoOutput = new HttpInfoOutput();
        // Output chain: writers print into htmlInfoPrinter, which emits through httpInfoOutput,
        // which writes to httpServer.
        httpInfoOutput.setHttpServer(httpServer);

        htmlInfoPrinter = new HtmlInfoPrinter();
        htmlInfoPrinter.setOutput(httpInfoOutput);
    }

    /**
     * Registers a writer under a path and points it at the shared printer. A second call with the
     * same hook replaces the earlier writer in the map.
     */
    private void createInfoHook(HtmlInfoWriter htmlInfoWriter, String hook) {
        writersMap.put(hook, htmlInfoWriter);
        htmlInfoWriter.setPrinter(htmlInfoPrinter);
    }

    /**
     * Reads sessionManager, applicationData, gameFactory and dbManager, so all the setters must
     * have been called first. If sessionManager was never set, the addSession call throws
     * NullPointerException.
     */
    public void initialize() {

        sessionManager.addSession(this);

        MainInfoWriter mainInfoWriter = new MainInfoWriter(sessionManager, applicationData);
        SessionInfoWriter sessionInfoWriter = new SessionInfoWriter(sessionManager, applicationData, gameFactory);
        UserDataInfoWriter userDataInfoWriter = new UserDataInfoWriter(sessionManager, applicationData, dbManager);
        ChatDataInfoWriter chatDataInfoWriter = new ChatDataInfoWriter(applicationData);
        PurchasesInfoWriter purchasesInfoWriter = new PurchasesInfoWriter(dbManager);
        GamesInfoWriter gamesInfoWriter = new GamesInfoWriter(gameFactory);
        StoredGamesInfoWriter storedGamesInfoWriter = new StoredGamesInfoWriter(dbManager, applicationData);
        GamesInfoMainPage gamesInfoMainPage = new GamesInfoMainPage();
        GameInfoWriter gameInfoWriter = new GameInfoWriter(gameFactory);
        UsersMainPageWriter usersMainPageWriter = new UsersMainPageWriter(sessionManager,applicationData, dbManager);


        createInfoHook(mainInfoWriter, "info.server");
        createInfoHook(sessionInfoWriter, "info.session");
        createInfoHook(chatDataInfoWriter, "info.chat");
        createInfoHook(purchasesInfoWriter, "info.purchases");
        createInfoHook(usersMainPageWriter, "info.users");
        createInfoHook(userDataInfoWriter, "info.user");
        createInfoHook(gamesInfoWriter, "info.active_games");
        createInfoHook(storedGamesInfoWriter, "info.stored_games");
        createInfoHook(gamesInfoMainPage, "info.games");
        createInfoHook(gameInfoWriter, "info.game");


        // Popup writers are registered exactly like pages; the lookup treats every key alike, and
        // only the path prefix differs.
        RestartPopupWriter restartPopupWriter = new RestartPopupWriter();
        BanPopupWriter banPopupWriter = new BanPopupWriter(applicationData);
        AddEnergyPopup addEnergy = new AddEnergyPopup(applicationData);
        AddMoneyPopup addMoneyPopup = new AddMoneyPopup(applicationData);

        createInfoHook(restartPopupWriter, "popup.restart");
        createInfoHook(banPopupWriter, "popup.ban");
        createInfoHook(addEnergy, "popup.addEnergy");
        createInfoHook(addMoneyPopup, "popup.addMoney");


        // Each action is created once here and reused for every request to its path. An action
        // becomes reachable only through the hook registered for it below.
        ActionAddEnergy actionAddEnergy = new ActionAddEnergy(applicationData, dbManager);
        ActionAddMoney actionAddMoney = new ActionAddMoney(applicationData, dbManager);
        ActionRestart actionRestart = new ActionRestart(sessionManager);
        ActionShutdown actionShutdown = new ActionShutdown();
        ActionBan actionBan = new ActionBan();
        ActionUnBan actionUnBan = new ActionUnBan(dbManager, applicationData);
        ActionException actionException = new ActionException(sessionManager);
        RecalculateRaiting recalculateRaiting = new RecalculateRaiting(dbManager, applicationData);
        RecalculateGames recalculateGames = new RecalculateGames(dbManager);
        RecalculateLevel recalculateLevel = new RecalculateLevel(dbManager, applicationData);
        ActionProxy proxy = new ActionProxy();
        createInfoHook(proxy, "action.proxy");


        createInfoHook(actionException, "action.exception");
        createInfoHook(actionRestart, "action.restart");
        createInfoHook(actionShutdown, "action.shutdown");
        createInfoHook(actionBan, "action.ban");
        createInfoHook(actionUnBan, "action.unbun");
        createInfoHook(recalculateRaiting, "action.recalcualteRaiting");
        createInfoHook(recalculateGames, "action.recalculateStoredGames");
        createInfoHook(recalculateLevel, "action.recalculateLevel");
        createInfoHook(actionAddEnergy, "action.addEnergy");
        createInfoHook(actionAddMoney, "action.addMoney");
    }

    @Override
    public void afterRun() {
        // The base class's after-run steps happen first, then listen starts the HTTP server.
        super.afterRun();
        httpServer.listen();
    }

    @Override
    public void handleHttpRequest(HttpServer httpServer, HttpRequestData httpRequestData) {
        // A null request is dropped with only a debug log entry.
        if (httpRequestData == null) {
            log.debug("http request empty ");
            return;
        }

        // Checked before the body and the path: a request with a hub.challenge query variable gets
        // only that value written back, with no HTML wrapper.
        if (httpRequestData.urlVariables != null && httpRequestData.urlVariables.containsKey("hub.challenge") == true) {
            htmlInfoPrinter.print(httpRequestData.urlVariables.get("hub.challenge"));
            return;
        }

        // Any request with a raw body is passed to the payment service whatever its path, and
        // nothing more is written for it here.
        if (httpRequestData.rawContent != null) {
            paymentService.doPayment(httpRequestData);
            return;
        }
        // Only the path is used for lookup; query variables take no part. For example, info.user
        // with any parameters reaches the same writer, which reads them from httpRequestData
        // itself.
        HtmlInfoWriter currentWriter = writersMap.get(httpRequestData.path);

        if (currentWriter != null) {
            //write rest of html
            htmlInfoPrinter.doctype();
            htmlInfoPrinter.html();
            htmlInfoPrinter.head();
            // Declares UTF-8 so that non-ASCII text printed by writers is decoded correctly by the
            // browser.
            htmlInfoPrinter.print("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"/>");
            htmlInfoPrinter.headEnd();

            htmlInfoPrinter.body();
            //selected common info
            currentWriter.writeInfo(httpRequestData);

            htmlInfoPrinter.bodyEnd();
            htmlInfoPrinter.htmlEnd();
        } else {
            // Unknown paths get a minimal page without doctype, head or body, yet still receive
            // the generated block below.
            htmlInfoPrinter.html();
            htmlInfoPrinter.print("requested data not found");
            htmlInfoPrinter.br();
            htmlInfoPrinter.htmlEnd();
        }


        // Runs after both branches, so its output follows the closing html tag of either page. A
        // new instance is built for each request from that request's data.
        GenerateInfoWriter generateInfoWriter = new GenerateInfoWriter(httpRequestData);
        generateInfoWriter.setPrinter(htmlInfoPrinter);
        generateInfoWriter.writeInfo(httpRequestData);
    }

    public void setDbManager(DBManager dbManager) {
        this.dbManager = dbManager;
    }

    public void setPaymentService(PaymentService paymentService) {
        this.paymentService = paymentService;
    }


    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void setApplicationData(ApplicationData applicationData) {
        this.applicationData = applicationData;
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }
}
