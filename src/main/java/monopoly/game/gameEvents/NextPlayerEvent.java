/*
 * Ends the current turn and hands play on. It resets per-turn state and lets a broke player lose,
 * then picks who moves next. It declares a winner when one player is left, and otherwise
 * dispatches ROLL.
 */
package monopoly.game.gameEvents;

import monopoly.game.data.GameData;
import monopoly.game.data.PlayerData;

public class NextPlayerEvent extends GameEvent {
    GameData gameData;

    public NextPlayerEvent() {
        type=EVENTS.NEXT_PLAYER;
    }

    public void handle() {
        super.handle();
        // Reaching this after the game has ended only prints a stack trace; nothing changes.
        if(game.isEnd){new Exception("call next player event but game is end").printStackTrace();return;}
        gameData=game.gameData;
        game.turnTimer.stop();
        gameData.isDrawPoll=false;
        gameData.exchangeData.clear();

        endTurnPart();
        nextPlayerPart();

        // This is checked after the current player may have been removed, so the last remaining
        // player wins at once.
        if(gameData.currentPlayersList.size()==1){
            game.onWin(gameData.currentPlayersList.get(0));
            return;
        }


        dispatch(EVENTS.ROLL);
    }

    private void endTurnPart() {

        if( gameData.currentPlayer !=null ) {
            // A balance of zero or less ends the game for a player who is still marked as playing.
            if (gameData.currentPlayer.money <= 0 && gameData.currentPlayer.isPlay) {

                game.onLose(gameData.currentPlayer);
                return;
            }
        }
    }

    private void nextPlayerPart() {

        // No current player means the first turn, which goes to the first player in the list.
        if(gameData.currentPlayer ==null) gameData.currentPlayer =gameData.currentPlayersList.get(0);
        else{

            // A player whose last roll was a double keeps the turn, and only the flag is cleared.
            if( gameData.currentPlayer.lastTurnDouble ) gameData.currentPlayer.lastTurnDouble =false;
            else{

                gameData.currentPlayer.lastTurnDouble =false;
                gameData.currentPlayer.turnsInJail++;
                gameData.currentPlayer.turnsInRow=0;

                // The successor is taken from the queue before the current player may be removed
                // from it.
                PlayerData newPlayer = gameData.turnQueue.nextOf(gameData.currentPlayer);

                if(!gameData.currentPlayer.isPlay) {
                    gameData.currentPlayersList.remove(gameData.currentPlayer);
                    gameData.turnQueue.remove(gameData.currentPlayer);
                }

                gameData.currentPlayer =newPlayer;
            }
        }
    }
}
