/*
 * Stand-in for androidx.room:room-rxjava2's RxRoom. Maven Central serves that library only at
 * 2.0.0 and 2.8.x, and neither fits Room 2.2, so this file gives the one member the app's DAOs
 * call, built on Room's InvalidationTracker and RxJava 2.
 */
package androidx.room;

import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class RxRoom {
    /**
     * Runs the query once at subscription and again each time one of the tables changes, on the
     * database's executor. A query that returns null (no row) emits nothing.
     */
    public static <T> Flowable<T> createFlowable(final RoomDatabase database, boolean inTransaction,
                                                 final String[] tableNames, final Callable<T> callable) {
        Scheduler scheduler = Schedulers.from(inTransaction
                ? database.getTransactionExecutor() : database.getQueryExecutor());
        // Unlike Room's own RxRoom, the chain below has no unsubscribeOn, so the observer is
        // removed on whichever thread cancels the subscription rather than on the database's
        // executor.
        return Flowable.create((FlowableEmitter<Boolean> emitter) -> {
            final FlowableEmitter<Boolean> changes = emitter.serialize();
            final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
                @Override
                public void onInvalidated(Set<String> tables) {
                    changes.onNext(true);
                }
            };
            database.getInvalidationTracker().addObserver(observer);
            changes.setCancellable(() -> database.getInvalidationTracker().removeObserver(observer));
            changes.onNext(true);
        }, BackpressureStrategy.LATEST)
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .concatMapMaybe(changed -> Maybe.fromCallable(callable));
    }
}
