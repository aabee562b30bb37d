/*
 * Runs one task on a background scheduler and delivers its results on the Android main thread,
 * starting as soon as an instance is constructed. Each constructor builds an Observable whose
 * source is this object's subscribe method, subscribes on the io scheduler or a given one,
 * observes on the main thread and subscribes at once. Subclasses override subscribe to emit
 * through the emitter, and the onNext, onError, onComplete and onSubscribe hooks to receive
 * results, except with the public constructor, where the passed observer receives them instead.
 */
package com.zaldelia.utils.rxjava;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

public class RxJavaCreate<T> {

    public void onNext(T t) {
    }

    public void onError(Throwable e) {
    }

    public void onComplete() {
    }

    public void onSubscribe(Disposable d) {
    }

    /**
     * Runs on the subscribe scheduler, and the default body emits nothing, so without an override
     * observers get only onSubscribe. Exceptions thrown here are caught by Observable.create and
     * delivered as onError.
     */
    public void subscribe(ObservableEmitter<T> emitter) throws IOException, InterruptedException, ExecutionException {
    }

    protected RxJavaCreate() {
        Scheduler ioScheduler = Schedulers.io();
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        // safeSubscribe wraps the observer, so an exception thrown by one of its callbacks goes to
        // RxJava's error handling instead of escaping.
        Observable.create(this::subscribe)
                .subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .safeSubscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        RxJavaCreate.this.onSubscribe(disposable);
                    }

                    @Override
                    public void onNext(T t) {
                        RxJavaCreate.this.onNext(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        RxJavaCreate.this.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        RxJavaCreate.this.onComplete();
                    }
                });
    }

    /**
     * The class's own hooks are bypassed here, and every signal goes to the given observer.
     */
    public RxJavaCreate(Observer<T> observer) {
        Scheduler ioScheduler = Schedulers.io();
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        Observable.create(this::subscribe)
                .subscribeOn(ioScheduler)
                .observeOn(mainScheduler)
                .safeSubscribe(observer);
    }

    /**
     * Works like the no-argument constructor, except that the source runs on the given scheduler
     * instead of io.
     */
    protected RxJavaCreate(Scheduler subscribeScheduler) {
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        Observable.create(this::subscribe)
                .subscribeOn(subscribeScheduler)
                .observeOn(mainScheduler)
                .safeSubscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        RxJavaCreate.this.onSubscribe(disposable);
                    }

                    @Override
                    public void onNext(T t) {
                        RxJavaCreate.this.onNext(t);
                    }

                    @Override
                    public void onError(Throwable e) {
                        RxJavaCreate.this.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        RxJavaCreate.this.onComplete();
                    }
                });
    }
}
