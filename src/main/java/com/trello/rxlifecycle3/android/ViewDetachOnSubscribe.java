/*
 * Turns a view's detach from its window into an Observable: each subscription registers a listener
 * on the view, and every detach emits the shared DETACHED_TOKEN to that subscriber. Subscribing
 * must happen on the main thread, and disposing the subscription removes the listener again, on
 * the main thread, through MainThreadDisposable.
 */
package com.trello.rxlifecycle3.android;

import android.view.View;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.MainThreadDisposable;

final class ViewDetachOnSubscribe implements ObservableOnSubscribe<Object> {
  /**
   * Single marker object emitted on each detach; subscribers only learn that a detach happened,
   * not which view it was.
   */
  static final Object DETACHED_TOKEN = new Object();

  final View view;

  public ViewDetachOnSubscribe(View view) {
    this.view = view;
  }

  @Override
  public void subscribe(final ObservableEmitter<Object> emitter) {
    MainThreadDisposable.verifyMainThread();

    final ViewDetachDisposable viewDetachDisposable = new ViewDetachDisposable(emitter);
    emitter.setDisposable(viewDetachDisposable);
    view.addOnAttachStateChangeListener(viewDetachDisposable);
  }

  class ViewDetachDisposable extends MainThreadDisposable implements
      View.OnAttachStateChangeListener {

    final ObservableEmitter<Object> emitter;

    public ViewDetachDisposable(ObservableEmitter<Object> emitter) {
      this.emitter = emitter;
    }

    @Override protected void onDispose() {
      view.removeOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override public void onViewDetachedFromWindow(View view) {
      emitter.onNext(DETACHED_TOKEN);
    }
  }
}
