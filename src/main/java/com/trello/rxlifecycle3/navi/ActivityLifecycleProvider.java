/*
 * Adapts a Navi-backed activity into an RxLifecycle provider: the constructor subscribes a
 * BehaviorSubject to the component's Navi events, passed through the activity filter and mapper,
 * and every binding method builds its transformer from that same subject. Because a
 * BehaviorSubject replays its latest value, streams bound after some events have fired still see
 * the current lifecycle state.
 */
package com.trello.rxlifecycle3.navi;

import com.trello.navi2.Event;
import com.trello.navi2.NaviComponent;
import com.trello.navi2.rx.RxNavi;
import com.trello.rxlifecycle3.LifecycleProvider;
import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.RxLifecycle;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

final class ActivityLifecycleProvider implements LifecycleProvider<ActivityEvent> {

    private final BehaviorSubject subject = BehaviorSubject.create();

    public ActivityLifecycleProvider(NaviComponent activity) {
        // Fails fast with IllegalArgumentException unless the component reports handling all six
        // listed activity events.
        if (!activity.handlesEvents(
                Event.CREATE,
                Event.START,
                Event.RESUME,
                Event.PAUSE,
                Event.STOP,
                Event.DESTROY
        )) {
            throw new IllegalArgumentException("NaviComponent does not handle all required events");
        }

        RxNavi.observe(activity, Event.ALL)
                .filter(NaviEventMappers.ACTIVITY_FILTER)
                .map(NaviEventMappers.ACTIVITY_MAPPER)
                .subscribe(subject);
    }

    @Override
    public Observable<ActivityEvent> lifecycle() {
        // hide() hands callers a plain Observable, so they cannot cast it back to the subject and
        // push events into it.
        return subject.hide();
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        return bindUntilActivityEvent(event);
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindActivity(subject);
    }

    public <T> LifecycleTransformer<T> bindUntilActivityEvent(ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(subject, event);
    }
}
