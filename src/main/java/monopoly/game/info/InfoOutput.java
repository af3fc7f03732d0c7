/*
 * Destination that receives the text an InfoPrinter prints.
 */
package monopoly.game.info;

public interface InfoOutput {

    public void out(String info);

}
