/*
 * Common card state: an id fixed by the constructor and a public description field.
 */
package monopoly.game.operations.gameCards;

public class CardBase {
    public String cardDescription;
    public int id;

    public CardBase(int id){
        this.id = id;
    }
}
