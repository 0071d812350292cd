// Stand-in for the Bluetooth thermal-printer SDK's printer: a device that "prints" by appending
// the text, while connected, to the file named by the system property printer.output (default
// target/printer-output.txt). Connection results go to the Handler: 101 connected, 102 failed,
// 103 closed.
package com.android.print.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class PrinterInstance {
    private static final int CONNECTED = 101;
    private static final int CONNECT_FAILED = 102;
    private static final int CLOSED = 103;
    /** setPrinter command that feeds the paper by the given number of lines. */
    private static final int FEED_LINES = 1;

    private final BluetoothDevice device;
    private final Handler handler;
    private boolean connected;

    public PrinterInstance(Context context, BluetoothDevice device, Handler handler) {
        this.device = device;
        this.handler = handler;
    }

    public void openConnection() {
        connected = device != null;
        handler.obtainMessage(connected ? CONNECTED : CONNECT_FAILED).sendToTarget();
    }

    public void closeConnection() {
        connected = false;
        handler.obtainMessage(CLOSED).sendToTarget();
    }

    /** Resets the print settings; a text file keeps none, so nothing is left to reset. */
    public void init() {
    }

    public void printText(String text) {
        write(text);
    }

    /** Feeds lines for command 1; alignment and the other settings do not show in a text file. */
    public void setPrinter(int command, int value) {
        if (command == FEED_LINES) {
            StringBuilder feed = new StringBuilder();
            for (int i = 0; i < value; i++) {
                feed.append('\n');
            }
            write(feed.toString());
        }
    }

    /** Character width and height multiples do not show in a text file. */
    public void setCharacterMultiple(int width, int height) {
    }

    private void write(String text) {
        if (!connected || text == null) {
            return;
        }
        File file = new File(System.getProperty("printer.output", "target/printer-output.txt"));
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("printer output " + file, e);
        }
    }
}
