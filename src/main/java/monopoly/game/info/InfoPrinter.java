/*
 * Forwards each printed string to its InfoOutput, which must be set with setOutput before print is
 * called.
 */
package monopoly.game.info;

public class InfoPrinter {

    private InfoOutput output;

    public InfoPrinter(){

    }

    public void setOutput(InfoOutput output) {
        this.output = output;
    }

    public void print(String info){
        output.out(info);
    }

}
