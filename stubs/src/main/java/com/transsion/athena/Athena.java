package com.transsion.athena;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Athena analytics service, which can't be had here: it keeps the events it is
 * given, in order, and logs them.
 */
public class Athena {
    private static final List<Event> events = new ArrayList<>();

    public static final class Event {
        public final String name;
        public final Bundle data;

        Event(String name, Bundle data) {
            this.name = name;
            this.data = data;
        }
    }

    public static synchronized void track(String name, Bundle data) {
        events.add(new Event(name, data));
        Log.i("Athena", name + " " + data);
    }

    public static synchronized List<Event> events() {
        return new ArrayList<>(events);
    }
}
