package ie.welvitec.welvitec_android.presentation

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/** Runs a call on the io scheduler and hands its results to the main thread. */
class RxExecutor {
    /**
     * subscribeOn runs the source and its map steps on io. observeOn delivers onNext and onError
     * on the main thread.
     */
    fun <T> execute(source: Observable<T>, onNext: Consumer<T>, onError: Consumer<Throwable>): Disposable =
        source.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onNext, onError)
}
