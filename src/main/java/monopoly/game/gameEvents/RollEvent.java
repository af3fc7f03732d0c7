/*
 * Runs a player's roll: it rolls the dice and handles three doubles in a row and jail. Otherwise
 * it moves the player, wrapping past the end of the board, resets the turn timer and executes
 * TurnCommand. setJail must be called before handle can reach either jail branch.
 */
package monopoly.game.gameEvents;

import monopoly.game.Jail;
import monopoly.game.TurnTimer;
import monopoly.game.data.GameData;
import monopoly.game.data.PlayerData;
import monopoly.game.data.RollData;
import monopoly.net.commands.CommandsManager;
import monopoly.net.commands.TurnCommand;

public class RollEvent extends GameEvent{
    private PlayerData playerData;
    private RollData rollData;
    private Jail jail;

    public RollEvent(){
        type=EVENTS.ROLL;
    }

    @Override
    public void destroy() {
        playerData=null;
        rollData=null;
        jail=null;

        super.destroy();
    }

    public void handle(){
        super.handle();
        if(game.isEnd)return;
        GameData gameData =getGame().gameData;
           rollData=gameData.rollData;
        playerData= gameData.currentPlayer;

        roll();
        if(rollData.isDouble)playerData.turnsInRow++;
        // turnsInRow grows on each double and is reset in NextPlayerEvent after a non-double turn,
        // so a third straight double jails the player without a move.
        if(playerData.turnsInRow==3){jail.jailPlayer();return;}
        if(playerData.isJail){
            // NextPlayerEvent raises turnsInJail at the end of each non-double turn. At 4 the
            // player is released and moves with this roll; otherwise the field action runs on the
            // current field without a move.
            if(playerData.turnsInJail == 4){jail.unjail(playerData); }
            else {
                getGame().turnTimer.reset(TurnTimer.baseTurnTime);
                dispatch(EVENTS.DO_FIELD_ACTION);
                return;
            }
        }

        turn();
    }

    private void roll(){
        rollData.roll();
    }

    private void turn(){
        getGame().gameData.turn++;
        playerData.currentField+=rollData.diceTotal;
        // NextPlayerEvent reads this flag to give the same player another turn.
        playerData.lastTurnDouble =rollData.isDouble;
        // the board has 40 fields
        if( playerData.currentField>=40){playerData.currentField-=40;dispatch(EVENTS.CIRCLE_END);}
        getGame().turnTimer.reset(TurnTimer.baseTurnTime);


        TurnCommand turnCommand = (TurnCommand) CommandsManager.getInstance().getCommand(TurnCommand.class);
        turnCommand.execute(getGame());
    }


    public void setJail(Jail jail){
        this.jail=jail;
    }

}
