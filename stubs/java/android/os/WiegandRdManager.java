// Stand-in for the TPS970 firmware "wiegandrd" system service: while open, a card on the Wiegand input is the file "wiegand_in" of the stand-in device folder ("uid;type"), handed to the listeners once.
package android.os;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Observable;
import java.util.Observer;

import stubs.DeviceFolder;

public class WiegandRdManager extends Observable {

    private volatile Thread reader;

    public int Open() {
        if (reader == null) {
            reader = new Thread(this::poll, "wiegandrd");
            reader.setDaemon(true);
            reader.start();
        }
        return 0;
    }

    public int Close() {
        Thread t = reader;
        reader = null;
        if (t != null) {
            t.interrupt();
        }
        return 0;
    }

    public boolean isOpen() {
        return reader != null;
    }

    public void addListener(Observer observer) {
        addObserver(observer);
    }

    public void removeListener(Observer observer) {
        deleteObserver(observer);
    }

    private void poll() {
        File in = DeviceFolder.file("wiegand_in");
        while (reader == Thread.currentThread()) {
            try {
                if (in.isFile()) {
                    String card = new String(Files.readAllBytes(in.toPath())).trim();
                    in.delete();
                    if (!card.isEmpty()) {
                        setChanged();
                        notifyObservers(card);
                    }
                }
                Thread.sleep(20);
            } catch (IOException ignored) {
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
