/*
 * Records one session event for one ad type and persists the whole session. Under the session's
 * lock it either resets the data or increments a per-type counter, serializes the session to JSON,
 * writes it to a file and reports the outcome to the session's listener. All three steps hold the
 * same lock, so tasks on one session update, save and notify one at a time, in the order they
 * acquire it.
 */
package com.fyber.inneractive.sdk.cache.session;

import com.fyber.inneractive.sdk.cache.session.enums.SessionEvent;
import com.fyber.inneractive.sdk.cache.session.enums.SessionType;
import com.fyber.inneractive.sdk.util.FileUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class SessionUpdateTask implements Runnable {

    public final SessionEvent event;
    public final Session session;
    public final SessionType type;

    public SessionUpdateTask(Session session, SessionEvent event, SessionType type) {
        this.session = session;
        this.event = event;
        this.type = type;
    }


    @Override
    public void run() {
        // updates, saving and notification all happen under the session lock
        synchronized (session.lock) {

            // Update the session data counters.
            if (event == SessionEvent.NEW_SESSION) {
                // reset the session data
                session.sessionData = new SessionData();

            } else {
                SessionData sessionData = session.sessionData;
                // A type with no counter entry is skipped: nothing is counted, but the session is
                // still saved and the listener is still called.
                SessionCounters counter = sessionData.countersByType.get(type);
                if (counter != null) {
                    // Example: a CLICK on a type whose counter holds clicks = 2 leaves clicks = 3
                    // before the save.
                    switch (event) {
                        case CLICK:
                            counter.clicks++;
                            break;
                        case COMPLETION:
                            counter.completions++;
                            break;
                        case IMPRESSION:
                            counter.impressions++;
                            break;
                        default:
                            break;
                    }
                }
            }

            // -- Save the session data to the file system.
            JSONObject jsonObject = Session.toJson(session);
            // Stays false if the encoding step throws, so the listener is then told the save
            // failed.
            boolean success = false;
            try {
                // UTF-8 is a charset every Java platform must support, so the catch only satisfies
                // the checked exception.
                success = FileUtils.write("session_details.json", FileUtils.DIRECTORY, jsonObject.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // It wont happen
            }

            // Read once into a local so the null check and the call use the same reference.
            Session.Listener sessionListener = session.listener;
            if (sessionListener != null) {
                sessionListener.onSessionUpdated(session, success, jsonObject);
            }
        }
    }
}
