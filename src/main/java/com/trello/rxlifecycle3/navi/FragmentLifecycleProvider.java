/*
 * Same design as the activity provider, but for fragments: the constructor requires the component
 * to handle the ten listed lifecycle events and pipes Navi events through the fragment filter and
 * mapper into a BehaviorSubject. The lifecycle and binding methods all read from that subject.
 */
package com.trello.rxlifecycle3.navi;

import com.trello.navi2.Event;
import com.trello.navi2.NaviComponent;
import com.trello.navi2.rx.RxNavi;
import com.trello.rxlifecycle3.LifecycleProvider;
import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.RxLifecycle;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.trello.rxlifecycle3.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

final class FragmentLifecycleProvider implements LifecycleProvider<FragmentEvent> {

  private final BehaviorSubject subject = BehaviorSubject.create();

  public FragmentLifecycleProvider(NaviComponent fragment) {
    if (!fragment.handlesEvents(
        Event.ATTACH,
        Event.CREATE,
        Event.CREATE_VIEW,
        Event.START,
        Event.RESUME,
        Event.PAUSE,
        Event.STOP,
        Event.DESTROY_VIEW,
        Event.DESTROY,
        Event.DETACH
      )) {
      throw new IllegalArgumentException("NaviComponent does not handle all required events");
    }

    RxNavi.observe(fragment, Event.ALL)
      .filter(NaviEventMappers.FRAGMENT_FILTER)
      .map(NaviEventMappers.FRAGMENT_MAPPER)
      .subscribe(subject);
  }

  @Override
  public Observable<FragmentEvent> lifecycle() {
    return subject.hide();
  }

  @Override
  public <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
    // Delegates to the public fragment-specific variant, so both entry points share one
    // implementation.
    return bindUntilFragmentEvent(event);
  }

  @Override
  public <T> LifecycleTransformer<T> bindToLifecycle() {
    // Unlike bindUntilFragmentEvent, no end event is given here; RxLifecycleAndroid.bindFragment
    // picks it from the events the subject carries.
    return RxLifecycleAndroid.bindFragment(subject);
  }

  public <T> LifecycleTransformer<T> bindUntilFragmentEvent(FragmentEvent event) {
    return RxLifecycle.bindUntilEvent(subject, event);
  }
}
