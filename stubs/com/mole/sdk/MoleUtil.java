package com.mole.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host bridge framework's helpers. SendUnityEvent prints each event and keeps it
 * in events as {name, data}.
 */
public class MoleUtil {
    public static final List<String[]> events = new CopyOnWriteArrayList<>();

    public static String getFromAssets(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            return "";
        }
    }

    public static void SendUnityEvent(String name, String data) {
        System.out.println("Unity event " + name + " " + data);
        events.add(new String[]{name, data});
    }
}
