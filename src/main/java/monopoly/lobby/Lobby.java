/*
 * Runs the game lobby as a session. When a player joins, it sends everyone's profile data, then
 * either resumes the player's unfinished game or runs the lobby checks: energy, daily bonus,
 * paid-bonus expiry, matches, offline messages, chat backlog and shop presents. Every run cycle
 * re-checks energy regeneration for each connected client, and a disconnect announces the
 * departure and informs the match controller. The collaborators are injected through setters and
 * must be set before the session sees traffic. One shared userDataPacket is refilled and sent
 * repeatedly, so each fill must be sent before the next one.
 */
package monopoly.lobby;

import core.ChatMessage;
import core.net.PlayerConnection;
import core.net.Session;
import core.net.packets.BytePacket;
import core.threading.SessionManager;

import java.util.ArrayList;
import java.util.Map;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.Game;
import monopoly.game.GameFactory;
import monopoly.lobby.matchMaker.GameMatchController;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.SendChatMessageCommand;
import monopoly.net.commands.SendGameInfoCommand;
import monopoly.net.commands.SendShopPresentsCommand;
import monopoly.periodicServices.DailyBonus;
import monopoly.periodicServices.EnergyService;
import monopoly.periodicServices.PaydBonusesService;

import org.apache.log4j.Logger;

public class Lobby extends Session {

    private static Logger log = Logger.getLogger(Lobby.class.getName());

    /**
     * Single packet reused for every profile send; fillUserDataPacket replaces its contents each
     * time.
     */
    private BytePacket userDataPacket;
    private SessionManager sessionManager;

    private GameMatchController gameMatchController;
    private ApplicationData applicationData;
    private EnergyService energyService;
    private PaydBonusesService paydBonusesService;
    private DailyBonus dailyBonus;
    private OfflineMessagesController offlineMessagesController;
    private GameFactory gameFactory;

    public Lobby() {
        super("monopoly/lobby", -2);
    }

    private void initialize() {
        sessionManager.addSession(this);
    }

    @Override
    public void onClose(PlayerConnection connection){
        // The base session is closed first; the user lookups below still need
        // connection.connectionId to resolve in applicationData.
        super.onClose(connection);
        SendChatMessageCommand chatMessageCommand = (SendChatMessageCommand) CommandsManager.getInstance().getCommand(SendChatMessageCommand.class);
        ChatMessage chatMessage = new ChatMessage(-1, -2, applicationData.getUserById(connection.connectionId).name + " oyundan çekti gitti...");
        chatMessageCommand.broadcast(chatMessage, this, connection);

        // Lets the match controller react to the player leaving the lobby.
        gameMatchController.onPlayerPart(applicationData.getUserById(connection.connectionId));
    }

    @Override
    public void remove(PlayerConnection connection) {
        super.remove(connection);
    }

    /**
     * Field order here is the wire layout the client reads, so adding or moving a field means
     * changing the client to match. Booleans are sent as 1 or 0.
     */
    private void fillUserDataPacket(UserData userData){
        // A fresh list is needed so values from the previous fill do not carry over.
        userDataPacket.input = new ArrayList<>();
        userDataPacket.input.add(userData.uid);
        userDataPacket.input.add(userData.name);
        userDataPacket.input.add(userData.money_real);
        userDataPacket.input.add(userData.getMoney_game());
        userDataPacket.input.add(userData.level);
        userDataPacket.input.add(userData.currentExp);
        userDataPacket.input.add((userData.expToLevel));
        userDataPacket.input.add(userData.energy);
        userDataPacket.input.add(userData.energyMax);
        userDataPacket.input.add(userData.gamesPlayed);
        userDataPacket.input.add(userData.winCount);
        userDataPacket.input.add(userData.loseCount);
        userDataPacket.input.add(userData.drawCount);

        userDataPacket.input.add(userData.money_earn);
        userDataPacket.input.add(userData.rankWinRate);
        userDataPacket.input.add(userData.rankMoneyGame);
        userDataPacket.input.add(userData.rankWeeklyWinRate);

        userDataPacket.input.add((userData.vipBonusActive?1:0));
        userDataPacket.input.add((userData.mafiaBonusActive?1:0));
        userDataPacket.input.add((userData.bonusBonusActive?1:0));

        // Sends the time of the next regeneration, not the last one: with lastEnergyRegenTime 1000
        // and a rate of 300, the client gets 1300.
        userDataPacket.input.add(userData.lastEnergyRegenTime + EnergyService.energyRegenerationRate);

        userDataPacket.input.add(userData.photo_url);
        userDataPacket.input.add(userData.rightsLevel);
    }

    @Override
    public void afterRun(){
        super.afterRun();
        for (Map.Entry<Integer, PlayerConnection> entry : clients.entrySet()){
            PlayerConnection currentConnection = entry.getValue();
            UserData currentUserData = applicationData.getUserById(currentConnection.connectionId);

            energyService.checkEnergyRegeneration(currentUserData, currentConnection);
        }
    }

    @Override
    public void add(PlayerConnection connection) {
        // A second connection with the same id replaces the first: the old one is closed
        // internally before the new one is added.
        if (contains(connection)) {
            get(connection.connectionId).internalClose();
        }
        super.add(connection);
        UserData userData = applicationData.getUserById(connection.connectionId);
        // expToLevel is recomputed from the current level on every join so the profile sent next
        // is current.
        userData.expToLevel =  applicationData.standartExpTable.getLevel(userData.level);

        Game playedGame = gameFactory.getGameByPlayer(connection);

        // Profiles go out before the reconnect branch, so a resuming player also gets lobby data.
        sendUserDatas(connection, userData);
        // A game counts as resumable only if one exists for this player and it has not ended.
        boolean isReconnect = playedGame != null && !playedGame.isEnd;
        if (isReconnect){
            SendGameInfoCommand sendGameInfoCommand = (SendGameInfoCommand) CommandsManager.getInstance().getCommand(SendGameInfoCommand.class);
            sendGameInfoCommand.execute(playedGame.gameId, connection);
            // A reconnecting player skips the bonuses, matches, messages, chat and shop steps
            // below.
            return;
        }

        energyService.checkEnergyRegeneration(userData, connection);
        dailyBonus.checkDailyBonus(connection, userData);
        paydBonusesService.checkBonusesExpired(userData, true);
        gameMatchController.notifyAboutMatches(applicationData.getUserById(connection.connectionId));
        offlineMessagesController.checkMessages(connection);
        sendChatBackLog(connection, userData);

        SendShopPresentsCommand sendShopPresentsCommand = (SendShopPresentsCommand) CommandsManager.getInstance().getCommand(SendShopPresentsCommand.class);
        sendShopPresentsCommand.execute(connection);
    }

    private void sendUserDatas(PlayerConnection connection, UserData userData){
        //send new connected player his data
        fillUserDataPacket(userData);
        // The new player is already in clients through super.add, so this broadcast reaches them
        // as well.
        broadcastForAll(userDataPacket);
        //userDataPacket input filled on last cycle storing other users datas for send new connected player
        for (Map.Entry<Integer, PlayerConnection> entry : clients.entrySet()){
            PlayerConnection currentConnection = entry.getValue();
            // Skips the newcomer, whose own data the broadcast above already delivered.
            if (currentConnection == connection) continue;

            UserData currentUserData = applicationData.getUserById(currentConnection.connectionId);
            fillUserDataPacket(currentUserData);
            // Sent right after filling, because the next iteration overwrites the shared packet.
            send(userDataPacket, connection);
        }
    }

    private void sendChatBackLog(PlayerConnection connection, UserData userData){
        SendChatMessageCommand chatMessageCommand = (SendChatMessageCommand) CommandsManager.getInstance().getCommand(SendChatMessageCommand.class);
        // clients.size() includes the newcomer, who was added before this runs.
        ChatMessage chatMessage = new ChatMessage(-1, -2, "Hoş Geldiniz - Lobide bekleyen " + clients.size() + " kişi var");
        chatMessageCommand.send(chatMessage, connection);

        ArrayList<Integer> usersThatRecentlySended = new ArrayList<>();
        int logSize = applicationData.lobbyMessagesLog.size();
        // Replays at most the last five lobby messages; for example, logSize 12 gives indices 7 to
        // 11, and logSize 3 gives indices 0 to 2.
        int backlogSize = 5;
        if (logSize < backlogSize){
            backlogSize = logSize;
        }
        for (int i = 0; i < backlogSize; i++){
            ChatMessage message = applicationData.lobbyMessagesLog.get(logSize - backlogSize + i);
            // An author's profile is sent once, before their first replayed message, so the client
            // can show who wrote it; the newcomer's own messages need no profile.
            if (!usersThatRecentlySended.contains(message.userId) && message.userId != connection.connectionId){
                UserData currentUserData = applicationData.getUserById(message.userId);
                fillUserDataPacket(currentUserData);
                send(userDataPacket, connection);
                usersThatRecentlySended.add(message.userId);
            }
            chatMessageCommand.send(message, connection);
        }

        chatMessage = new ChatMessage(-1, -2, userData.name + " geldi");
        // Announces the arrival through the chat broadcast, passing the newcomer's connection.
        chatMessageCommand.broadcast(chatMessage, this, connection);
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    /**
     * The packet given here is mutated in place on every profile send.
     */
    public void setUserDataPacket(BytePacket userDataPacket) {
        this.userDataPacket = userDataPacket;
    }

    public void setGameMatchController(GameMatchController gameMatchController) {
        this.gameMatchController = gameMatchController;
    }

    public void setApplicationData(ApplicationData applicationData) {
        this.applicationData = applicationData;
    }

    public void setEnergyService(EnergyService energyService) {
        this.energyService = energyService;
    }

    public void setPaydBonusesService(PaydBonusesService paydBonusesService) {
        this.paydBonusesService = paydBonusesService;
    }

    public void setDailyBonus(DailyBonus dailyBonus) {
        this.dailyBonus = dailyBonus;
    }

    public void setOfflineMessagesController(OfflineMessagesController offlineMessagesController) {
        this.offlineMessagesController = offlineMessagesController;
    }

    public void setGameFactory(GameFactory gameFactory) {
        this.gameFactory = gameFactory;
    }

}
