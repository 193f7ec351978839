/*
 * Gates a MIDlet's screen behind a pin-derived password and keeps the pin and an activation flag
 * in a record store named after the MIDlet's class. The constructor loads that state, or creates a
 * random pin and saves it, then either shows the saved screen at once or shows a form with the pin
 * and a password field. Choosing OK compares the entry with unlock(); a match restores the screen
 * and persists activation, so later starts skip the form.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class WRAPPER implements CommandListener {

    /**
     * Pin shown to the user, from 0 to 9999 when newly made; unlock() derives the expected
     * password from it.
     */
    private int code;
    private boolean activated;
    private Random rng = new Random(System.currentTimeMillis());
    private TextField txtPassword = new TextField("Enter password", "", 20, TextField.ANY);
    private Alert alert = new Alert("INFO");
    private Form form = new Form("");
    private MIDlet parent;
    private Displayable dsp;

    public WRAPPER(MIDlet parent) {
        this.parent = parent;
        // Captured before the form replaces it, so launch() can later return to whatever the
        // MIDlet was showing.
        dsp = Display.getDisplay(this.parent).getCurrent();
        // When no record exists, load() has already picked a random pin, and save() writes it so
        // the same pin appears on every start.
        if (!load()) {
            save();
        }
        if (!(activated)) {
            alert.setString("Invalid key!");
            alert.setTimeout(Alert.FOREVER);
            form.append("To get your password, visit WWW.UNLOCK-SURVEY.example, fill out a survey, then when prompted, insert your Pin Code. Your Pin Code is: " + code);
            form.append(txtPassword);
            form.addCommand(new Command("OK", Command.OK, 1));
            form.addCommand(new Command("EXIT", Command.EXIT, 2));
            form.setCommandListener(this);
            Display.getDisplay(this.parent).setCurrent(form);
        } else {
            launch();
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.EXIT) {
            parent.notifyDestroyed();
        } else if (command.getCommandType() == Command.OK) {
            // A match restores the captured screen first, then persists activated so the next
            // load() skips the form.
            if (txtPassword.getString().equals(unlock())) {
                launch();
                activated = true;
                save();
            } else
                Display.getDisplay(parent).setCurrent(alert);
        }

    }

    public void launch() {
        Display.getDisplay(parent).setCurrent(dsp);
    }

    // Password is the concatenation of the pin code shifted by 16, 8 and 1 bits
    public final String unlock() {
        // Each shift is appended as decimal text, so for code 1234 this gives 0, 4 and 617, making
        // "04617".
        return "" + (code >> 16) + (code >> 8) + (code >> 1);
    }

    public int random(int bound) {
        // The remainder lies between -(bound-1) and bound-1, so the absolute value stays in 0 to
        // bound-1, for example 0 to 9999 for 10000.
        return Math.abs(rng.nextInt() % bound);
    }

    public void save() {
        try {
            ByteArrayOutputStream ios = new ByteArrayOutputStream();
            DataOutputStream dios = new DataOutputStream(ios);
            // Writes an int followed by a boolean, the order load() reads them back in.
            dios.writeInt(code);
            dios.writeBoolean(activated);
            byte[] myAppDate = ios.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(parent.getClass().getName(), true);
            // Record 1 is overwritten when the store already holds records, so only one record is
            // ever added.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, myAppDate, 0, myAppDate.length);
            } else {
                rs.addRecord(myAppDate, 0, myAppDate.length);
            }
            rs.closeRecordStore();
            dios.close();
            dios = null;
            ios.close();
            ios = null;
            myAppDate = null;
            rs = null;
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean load() {
        boolean retval = false;
        try {
            byte[] myAppDate = null;
            RecordStore rs = RecordStore.openRecordStore(parent.getClass().getName(), true);
            // An existing record is taken as id 1 in the layout save() writes; otherwise a fresh
            // pin is chosen and retval stays false.
            if (rs.getNumRecords() > 0) {
                myAppDate = rs.getRecord(1);
                ByteArrayInputStream ios = new ByteArrayInputStream(myAppDate);
                DataInputStream dios = new DataInputStream(ios);
                code = dios.readInt();
                activated = dios.readBoolean();
                dios.close();
                dios = null;
                ios.close();
                ios = null;
                myAppDate = null;
                retval = true;
            } else {
                code = random(10000);
                activated = false;
            }
            rs.closeRecordStore();
            rs = null;
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println(unlock());
        return retval;
    }


}
