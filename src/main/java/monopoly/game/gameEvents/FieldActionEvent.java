/*
 * Resolves what happens when the current player stands on a field. handle looks up the player's
 * field through gameField and picks one branch by the field's type code. Each branch hands the
 * work to an operation object held in a field, or to a network command fetched from
 * CommandsManager. A jail field returns early; otherwise at most one branch runs, and a field with
 * no special type charges rent to its owner. The love and surprise operations need the Game, so
 * they are only built in setGame, which GameEventsDispatcher.addEvent calls; the bonus operation
 * gets its ApplicationData through setApplicationData.
 */
package monopoly.game.gameEvents;

import monopoly.data.ApplicationData;
import monopoly.game.Game;
import monopoly.game.data.Field;
import monopoly.game.data.GameData;
import monopoly.game.data.GameField;
import monopoly.game.data.PlayerData;
import monopoly.game.operations.BonusFieldOperation;
import monopoly.game.operations.CompassFieldOperation;
import monopoly.game.operations.LoveFieldOperation;
import monopoly.game.operations.PayForStayingOperation;
import monopoly.game.operations.RecketFieldOperation;
import monopoly.game.operations.SurprizFieldOperation;
import monopoly.game.operations.TaxFieldOperation;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.MoneyChangeCommand;
import monopoly.net.commands.RaidCommand;

import org.apache.log4j.Logger;

public class FieldActionEvent extends GameEvent {
    private static Logger log = Logger.getLogger(FieldActionEvent.class.getName());
    /**
     * handle reads gameData and gameField directly for the current player and the field lookup, so
     * both must be assigned before the event is dispatched.
     */
    public GameData gameData;
    public GameField gameField;
    private ApplicationData applicationData;
    public PayForStayingOperation payForStayingOperation = new PayForStayingOperation();
    public BonusFieldOperation bonusFieldOperation = new BonusFieldOperation();
    public TaxFieldOperation taxFieldOperation = new TaxFieldOperation();
    public CompassFieldOperation compassFieldOperation = new CompassFieldOperation();
    public RecketFieldOperation recketFieldOperation = new RecketFieldOperation();
    /**
     * Null until setGame runs, because the constructor has no Game to pass.
     */
    public SurprizFieldOperation surprizFieldOperation;
    public LoveFieldOperation loveFieldOperation;

    public FieldActionEvent(){
        type=EVENTS.DO_FIELD_ACTION;
    }

    @Override
    public void setGame(Game game) {
        super.setGame(game);
        loveFieldOperation = new LoveFieldOperation(game);
        surprizFieldOperation = new SurprizFieldOperation(game);
    }

    /**
     * Passes the same instance on to the bonus operation.
     */
    public void setApplicationData(ApplicationData applicationData) {
        this.applicationData=applicationData;
        bonusFieldOperation.applicationData=applicationData;
    }

    @Override
    public void handle() {
        super.handle();

        PlayerData currentPlayer = gameData.currentPlayer;
        // The field is looked up before the isPlay check, so gameField must resolve the player's
        // field index even for a player who is out.
        Field currentField = gameField.getFieldData(currentPlayer.currentField);

        if ( !currentPlayer.isPlay ) return;
        // field type codes: 15 jail, 3 bonus, 13 money tree, 10 raid, 5 and 6 surprise,
        // 9 tax, 12 racket, 8 compass, 11 negative bonus, 14 love
        if ( currentField.type == 15 ) {
            game.jail.doJailFieldAction();
            return;
        }
        // The bonus, money tree, tax and negative bonus branches each execute MoneyChangeCommand
        // right after their operation changes a balance. The other branches run no such command
        // here.
        if ( currentField.type==3 ){
            bonusFieldOperation.doPaydBonus(currentPlayer);
            MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand) CommandsManager.getInstance().getCommand(MoneyChangeCommand.class);
            moneyChangeCommand.execute(game);
        }
        else if ( currentField.type==13 ){
            bonusFieldOperation.doMoneyTree(currentPlayer);
            MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand) CommandsManager.getInstance().getCommand(MoneyChangeCommand.class);
            moneyChangeCommand.execute(game);
        }
        else if ( currentField.type==10 ){
            RaidCommand raidCommand = (RaidCommand) CommandsManager.getInstance().getCommand(RaidCommand.class);
            raidCommand.execute(game,currentPlayer);
        }
        else if ( currentField.type==5 ){
            surprizFieldOperation.doField();
        }
        else if ( currentField.type==9 ){
            taxFieldOperation.getTax(currentPlayer);
            MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand) CommandsManager.getInstance().getCommand(MoneyChangeCommand.class);
            moneyChangeCommand.execute(game);
        }
        else if ( currentField.type==12 ){
            recketFieldOperation.doBonus(currentPlayer , game);
        }
        else   if ( currentField.type==8 ){
            compassFieldOperation.doCompass(currentPlayer,game);
        }
        else   if ( currentField.type==11 ){
            bonusFieldOperation.doNegativeBonus(currentPlayer);
            MoneyChangeCommand moneyChangeCommand = (MoneyChangeCommand) CommandsManager.getInstance().getCommand(MoneyChangeCommand.class);
            moneyChangeCommand.execute(game);
        }
        else   if ( currentField.type==14 ){
            loveFieldOperation.doField();
        }
        else   if ( currentField.type==6 ){
            surprizFieldOperation.doField();
        }
        else if ( !currentField.getMortgage() && currentField.getOwner()!=null && currentField.getOwner()!=currentPlayer ){
            payForStayingOperation.pay(currentPlayer,currentField.getOwner(),currentField.getStayingPrice());
        }
    }
}
