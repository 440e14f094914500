/*
 * A form that registers itself as its own command listener; any command on it clears the waiting
 * flag that setWaiting raises.
 */
package battlefield;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

public class MessageForm extends Form implements CommandListener {

    /**
     * Static, so each new form replaces the shared reference with its own OK command.
     */
    private static Command okCommand;
    /**
     * volatile so the change made in commandAction is seen by other threads that read the flag.
     */
    volatile boolean waiting;

    public
    MessageForm(String title) {
        super(title);
        okCommand = new Command("OK", Command.OK, 0);
        addCommand(okCommand);
        setCommandListener(this);
    }

    public void
    setWaiting() {
        waiting = true;
    }

    public void
    clearWaiting() {
        waiting = false;
    }

    public void
    addItem(Item item) {
        append(item);
    }

    public void
    commandAction(Command c, Displayable d) {
        clearWaiting();
    }

}
