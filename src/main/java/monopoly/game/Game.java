/*
 * Runs one board game as a session driven by a turn timer. The constructor builds the field, the
 * shared GameData and a dispatcher holding five events; start() stamps the start time and
 * dispatches GAME_START. Each afterRun ticks the timer, and its expiry reaches onTimerComplete,
 * which handles timeouts and moves play on. onWin and acceptDraw set isEnd and rearm the timer, so
 * the next expiry calls endGame, which closes the game, transfers open connections and notifies
 * the factory; removeFromGame ends the game at once when no players remain.
 */
package monopoly.game;

import core.IDestroyable;
import core.TimerListener;
import core.net.PlayerConnection;
import core.net.Session;
import core.threading.SessionManager;

import java.util.ArrayList;
import java.util.Map;

import monopoly.data.ApplicationData;
import monopoly.data.UserData;
import monopoly.game.data.Field;
import monopoly.game.data.GameData;
import monopoly.game.data.GameField;
import monopoly.game.data.GameFieldBuilder;
import monopoly.game.data.PlayerData;
import monopoly.game.gameEvents.CircleEndEvent;
import monopoly.game.gameEvents.EVENTS;
import monopoly.game.gameEvents.FieldActionEvent;
import monopoly.game.gameEvents.GameEvent;
import monopoly.game.gameEvents.GameEventsDispatcher;
import monopoly.game.gameEvents.GameStartEvent;
import monopoly.game.gameEvents.IGameDispatcher;
import monopoly.game.gameEvents.NextPlayerEvent;
import monopoly.game.gameEvents.RollEvent;
import monopoly.game.operations.FieldOperations;
import monopoly.lobby.matchMaker.Match;
import monopoly.net.commands.CloseGameCommand;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.DoUnjailDiceCommand;
import monopoly.net.commands.GameEndCommand;
import monopoly.net.commands.MoneyChangeCommand;
import monopoly.net.commands.SendUpdateTimerCommand;

import org.apache.log4j.Logger;

public class Game extends Session implements IGameDispatcher, IDestroyable, TimerListener
{
	
	private static Logger log = Logger.getLogger(Game.class.getName());
    
	public int gameId;
	private GameFactory gameFactory;
    public GameField gameField;
    public GameData gameData;	
	
    public int stake = 0;
    public int stakeType = 0;
    /**
     * Set by onWin or acceptDraw; it turns the next timer expiry into endGame and makes
     * buyOperation return at once.
     */
    public Boolean isEnd = false;
    public Boolean isClose = false;
    public PlayerData winner = null;
    
	public GameEventsDispatcher dispatcher;

	private FieldOperations fieldOperations = new FieldOperations();
    /**
     * Kept after initialize because onTimerComplete uses its compass operation and
     * setApplicationData forwards to it.
     */
    private FieldActionEvent fieldActionEvent;
	public Jail jail;

	public TurnTimer turnTimer = new TurnTimer();
	public SessionManager sessionManager;
	public int size;
    
	public Game(String name, int gameId, GameFactory gameFactory)
	{
		super(name,gameId);        
		this.gameId = gameId;
	    this.gameFactory = gameFactory;
		this.initialize();
	}
	
    @Override
    public void start()
    {
    	this.gameData.gameStartTime = System.currentTimeMillis();
    	this.dispatch(EVENTS.GAME_START);
    }
    
    private void initialize()
    {
    	this.turnTimer.setListener(this);
		this.jail = new Jail(this);
		this.gameField = GameFieldBuilder.build();
		this.gameData = new GameData();
		this.dispatcher = new GameEventsDispatcher(this);
		GameStartEvent gameStartEvent  = new GameStartEvent();
		NextPlayerEvent nextPlayerEvent = new NextPlayerEvent();
		RollEvent rollEvent = new RollEvent();
		rollEvent.setJail(this.jail);
		this.fieldActionEvent = new FieldActionEvent();
		// Handed the same gameField and gameData instances that this game uses, so field actions
		// and circle ends change shared state.
		this.fieldActionEvent.gameField = this.gameField;
		this.fieldActionEvent.gameData = this.gameData;
		CircleEndEvent circleEndEvent = new CircleEndEvent();
		circleEndEvent.gameData = this.gameData;
		
		this.dispatcher.addEvent(gameStartEvent);
		this.dispatcher.addEvent(nextPlayerEvent);
		this.dispatcher.addEvent(rollEvent);
		this.dispatcher.addEvent(fieldActionEvent);
		this.dispatcher.addEvent(circleEndEvent);
        
    }

	@Override
	public void destroy()
	{
		// Nested objects are destroyed before the references are dropped; after this, any method
		// touching gameData or gameField meets null.
		this.gameField.destroy();
        this.gameData.destroy();
        this.dispatcher.destroy();
        this.gameFactory = null;
		this.sessionManager = null;
        this.gameField = null;
        this.gameData = null;
        this.dispatcher = null;
        super.destroy();
	}

	@Override
	public void afterRun() 
	{
		this.turnTimer.tick();		
	}

	@Override
	public void onTimerComplete()
	{
		if (this.isEnd) //игра уже завершена, по истечении задержки закрываем её
		{
			this.endGame();
			return;
		}
		
        if (this.gameData.currentPlayersList.size() > 0)
        {            
        	// A player with no money gets no timeout penalty; the turn simply passes.
        	if (this.gameData.currentPlayer.money <= 0)
        	{
        		this.dispatch(EVENTS.NEXT_PLAYER);
        		return;
        	}
			
        	// Timeouts accumulate on the player; on the fifth the player is dropped, or wins if
        	// they are the only one listed.
        	this.gameData.currentPlayer.timeOuts += 1;
    		if (this.gameData.currentPlayer.timeOuts == 5)
    		{
    			if (this.gameData.currentPlayersList.size() == 1)
    				this.onWin(this.gameData.currentPlayer);
    			else
    			{
    				// If exactly one player is listed after the drop, that player wins; otherwise
    				// play moves to the next player.
    				this.dropPlayer(this.gameData.currentPlayer);
    				if (this.gameData.currentPlayersList.size() == 1)
    					this.onWin(this.gameData.currentPlayersList.get(0));
    				else
    					this.dispatch(EVENTS.NEXT_PLAYER);
    			}
    			return;
    		}
			
			// When time runs out, the type of the field the current player stands on decides what
			// happens besides passing the turn.
			Field currentField = this.gameField.getFieldData(this.gameData.currentPlayer.currentField);
			
			// racket field: player pays the racket value
			if (currentField.type == 12 && gameData.currentPlayer.isPlay)
        	{
        		// The racket value is taken and the change broadcast, then control falls through
        		// to NEXT_PLAYER below; money may go to zero or below.
        		gameData.currentPlayer.money -= gameData.recketData.recketValue;
        		MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand) CommandsManager.getInstance().getCommand(MoneyChangeCommand.class);
        		moneyChangeCommand.execute(this);
        	}
			else
			if (currentField.type == 15 && gameData.currentPlayer.isPlay)
        	{
        		// For type 15 the unjail dice command runs and returns without dispatching
        		// NEXT_PLAYER.
        		DoUnjailDiceCommand unjailDiceCommand = (DoUnjailDiceCommand) CommandsManager.getInstance().getCommand(DoUnjailDiceCommand.class);
        		unjailDiceCommand.execute(this);
				return;
        	}
			else
			if (currentField.type == 4 && gameData.currentPlayer.isPlay)
        	{
				
        	}			
			else
			if (currentField.type == 8 && this.gameData.currentPlayer.isPlay)
        	{
        		// For type 8 the compass operation runs, the timer restarts with the base turn
        		// time and clients get the new timer; no NEXT_PLAYER is dispatched.
        		this.fieldActionEvent.compassFieldOperation.doCompass(this.gameData.currentPlayer,this);
        		this.turnTimer.start(TurnTimer.baseTurnTime);
            	SendUpdateTimerCommand sendUpdateTimerCommand = (SendUpdateTimerCommand) CommandsManager.getInstance().getCommand(SendUpdateTimerCommand.class);
            	sendUpdateTimerCommand.execute(this);
            	return;
        	}
			
			// Reached by type 12 after payment, by type 4 (whose branch is empty) and by any other
			// type.
			this.dispatch(EVENTS.NEXT_PLAYER);
        }
	}
	
	private void endGame()
	{
		// Clients are told the game closed before open connections move to session -2; closed ones
		// are skipped, and sessionManager must be set by now.
		CloseGameCommand closeGameCommand = (CloseGameCommand) CommandsManager.getInstance().getCommand(CloseGameCommand.class);
		closeGameCommand.execute(this);
		for (Map.Entry<Integer, PlayerConnection> entry : this.clients.entrySet())
		{
			PlayerConnection connection = entry.getValue();
			if (!connection.closed) 
			{
				sessionManager.transfer(connection, this.id, -2);
			}
		}
		this.isClose = true;
		this.turnTimer.stop();
		gameFactory.onGameEnd(this);
	}

	private void dropPlayer(PlayerData playerData)
	{
		if (playerData == null)
		{
			new Exception("Error trying to drop player but player is null gameId=" + this.id).printStackTrace();
			return;
		}
		GameEndCommand gameEndCommand = (GameEndCommand) CommandsManager.getInstance().getCommand(GameEndCommand.class);
		// Sends the loss with the third argument true, where onLose passes false, then removes the
		// player.
		gameEndCommand.lose(playerData.connection, this,true);
		this.removeFromGame(playerData);
	}

    public boolean checkIsGameEnd()
    {
        // True only when currentPlayersList is empty; removeFromGame calls endGame on that.
        return this.gameData.currentPlayersList.size() == 0;
    }

	@Override
	public void onClose(PlayerConnection connection)
	{
		// Connections of players in gameData stay in the session when closed; only others go to
		// the base close.
		if (gameData.getPlayer(connection.connectionId) == null)
			super.onClose(connection);
	}
	
	@Override
	public void remove(PlayerConnection playerConnection)
	{
		super.remove(playerConnection);
	}

    public void onWin(PlayerData playerData)
    {    	
		// Only a player still in play can win; otherwise a stack trace is printed and nothing
		// changes.
		if (!playerData.isPlay)
		{
			new Exception("ERROR: try to set player win status but player is not play gameId=" + this.id + " playerId=" + playerData.connection.connectionId).printStackTrace();
			return;
		}
        GameEndCommand gameEndCommand = (GameEndCommand) CommandsManager.getInstance().getCommand(GameEndCommand.class);
        gameEndCommand.win(playerData.connection, this);
    	this.winner = playerData;
    	// Instead of closing now, the timer is rearmed with 1000 * 30, so the next expiry takes
    	// the isEnd branch of onTimerComplete and calls endGame.
    	this.isEnd = true;
		this.turnTimer.reset(1000 * 30);
    }
    
	public void acceptDraw()
    {
		// Iterates over a clone because onDraw, through removeFromGame, may remove players from
		// currentPlayersList.
		ArrayList<PlayerData> playerDataListCopy = (ArrayList<PlayerData>) this.gameData.currentPlayersList.clone();
		for (PlayerData playerData: playerDataListCopy)
			this.onDraw(playerData);
    	this.isEnd = true;
		this.turnTimer.reset(1000 * 30);
    }
        
	public void onDraw(PlayerData playerData)
	{
		if (!playerData.isPlay)
		{
			new Exception("ERROR: try to set player draw status but player is not play gameId=" + this.id + " playerId=" + playerData.connection.connectionId).printStackTrace();
			return;
		}
		GameEndCommand gameEndCommand = (GameEndCommand) CommandsManager.getInstance().getCommand(GameEndCommand.class);
		gameEndCommand.draw(playerData.connection, this);
		this.removeFromGame(playerData);
	}
	
	public void onLose(PlayerData playerData)
	{
		if (!playerData.isPlay)
		{
			new Exception("ERROR: try to set player lose status but player is not play gameId=" + this.id + " playerId=" + playerData.connection.connectionId).printStackTrace();
			return;
		}
		GameEndCommand gameEndCommand = (GameEndCommand) CommandsManager.getInstance().getCommand(GameEndCommand.class);
		gameEndCommand.lose(playerData.connection, this,false);
		this.removeFromGame(playerData);
	}
	
	public void removeFromGame(PlayerData playerData)
	{
		// Clears each owned field and flags the player out; the current player stays in
		// currentPlayersList and turnQueue, while other players are removed from both.
		playerData.isPlay = false;
		for (Field field : playerData.ownFields) {
			field.clear();
		}
		if (this.gameData.currentPlayer != playerData)
		{
			this.gameData.currentPlayersList.remove(playerData);
			this.gameData.turnQueue.remove(playerData);
		}
		// An empty player list closes the game immediately, without the 1000 * 30 delay that onWin
		// uses.
		if (this.checkIsGameEnd())
		{
			this.endGame();
		}
	}

	public void sellField(int fieldId)
    {
    	Field field = this.gameField.getFieldData(fieldId);
		// Sells to the field's current owner, then rechecks the monopoly of the field's group
		// because ownership changed.
		this.fieldOperations.sell(field,field.getOwner());
    	this.gameField.getGroupFor(fieldId).checkMonopoly();
    }
    
    public void upgradeField(int fieldId)
    {
    	Field field = this.gameField.getFieldData(fieldId);
		this.fieldOperations.upgrade(field, field.getOwner());
    }
        
    public void mortgageField(int fieldId, int playerId) 
    {
		Field currentField = this.gameField.getFieldData(fieldId);
		currentField.setMortgage(true);
		PlayerData playerData = this.gameData.getPlayer(playerId);
		// Mortgaging credits half the buy price with integer division: a buy price of 350 gives
		// 175.
		playerData.money += currentField.getBuyPrice() / 2;
	}

    public void repurchaseField(int fieldId, int playerId)
    {
		Field currentField = this.gameField.getFieldData(fieldId);
		currentField.setMortgage(false);
		PlayerData playerData = this.gameData.getPlayer(playerId);
		// Repurchasing debits the full buy price, 350 for that same field, not the 175 received.
		playerData.money -= currentField.getBuyPrice();
	}

	public void buyOperation() throws Exception
    {
    	// Ignored once the game has ended; a missing field, or a type other than 1, throws.
    	if (this.isEnd) 
			return;
		
		Field currentField = this.gameField.getFieldData(this.gameData.currentPlayer.currentField);
    	if (currentField == null)
			throw new Exception("try to buy field but field is null fieldId=" + this.gameData.currentPlayer.currentField);
		
		if (currentField.type != 1)
			throw new Exception("try to buy field but field is not city fieldId=" + this.gameData.currentPlayer.currentField);
		
		this.fieldOperations.buy(this.gameField.getFieldData(this.gameData.currentPlayer.currentField), this.gameData.currentPlayer);
    	this.gameField.getGroupFor(this.gameData.currentPlayer.currentField).checkMonopoly();
    }

	public void initGame(Match match)
	{
		// Each match player becomes a PlayerData bound to the session connection with that uid and
		// keeps its sitting place; the order follows the match list.
		for (UserData player:match.getPlayersList())
		{
			PlayerData playerData = new PlayerData();
			playerData.connection = this.get(player.uid);
			playerData.sittingPlace = player.sittingPlace;
			this.gameData.addPlayer(playerData);
		}
	}

	@Override
	public void addEvent(GameEvent event)
	{
		this.dispatcher.addEvent(event);
	}

	@Override
	public boolean dispatch(int eventType)
	{
		return this.dispatcher.dispatch(eventType);
	}

	public void setApplicationData(ApplicationData applicationData)
	{
		this.fieldActionEvent.setApplicationData(applicationData);
	}
}
