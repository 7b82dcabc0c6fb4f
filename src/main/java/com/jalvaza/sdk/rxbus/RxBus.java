package com.jalvaza.sdk.rxbus;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class RxBus {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile RxBus mDefaultInstance;


    /**
     * Serialized, so posts from several threads reach subscribers one at a time.
     */
    private final Subject<Object> subject;


    private Disposable disposable;

    private RxBus() {
        subject = PublishSubject.create().toSerialized();
    }


    public static RxBus getInstance() {
        if (mDefaultInstance == null) {
            synchronized (RxBus.class) {
                if (mDefaultInstance == null) {
                    mDefaultInstance = new RxBus();

                }

            }
        }

        return mDefaultInstance;
    }


    /**
     * Subscribers that join after a post never see it, since a PublishSubject replays nothing.
     */
    public void post(Object o) {
        subject.onNext(o);
    }

    private boolean matches(BusEvent busEvent, int code) {
        return busEvent.getCode() == code;
    }

    private Object payloadOf(BusEvent busEvent) {
        return busEvent.getPayload();
    }


    public void post(int code, Object o) {
        subject.onNext(new BusEvent(code, o));
    }


    public <T> Observable<T> toObservable(Class<T> eventType) {
        return subject.ofType(eventType);
    }


    /**
     * Keeps only BusEvent objects whose code matches and that carry a payload, then unwraps the
     * payload, and the cast fails the stream if the payload is not of eventType.
     */
    public <T> Observable<T> toObservable(final int code, final Class<T> eventType) {
        return subject.ofType(BusEvent.class)
                .filter(new Predicate() {

                    @Override
                    public boolean test(Object o) throws Exception {
                        // RxJava 2 carries no null, so an event without a payload is not passed on.
                        return matches((BusEvent) o, code) && payloadOf((BusEvent) o) != null;
                    }
                })
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return payloadOf((BusEvent) o);
                    }
                })
                .cast(eventType);
    }


    /**
     * Ends a subscription whose cast or consumer fails, instead of rethrowing the error as fatal.
     */
    private final Consumer<Throwable> onError = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            throwable.printStackTrace();
        }
    };

    /**
     * 单参数订阅方法
     */
    public void subscribe(Context context, Class pojoClass, Consumer action) {
        // Only the latest subscription is kept, so an earlier one can no longer be ended through
        // dispose.
        disposable = toObservable(pojoClass).subscribe(action, onError);
    }

    /**
     * 双参数的订阅方法
     */
    public void subscribe(Context context, int code, Class pojoClass, Consumer action) {
        disposable = toObservable(code, pojoClass).subscribe(action, onError);
    }


    /**
     * Ends only the most recent subscription.
     */
    public void dispose() {

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }


}
