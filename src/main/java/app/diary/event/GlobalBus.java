package app.diary.event;

import org.greenrobot.eventbus.EventBus;

/** The one event bus the screens post likes and deletions to. */
public class GlobalBus {
    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
