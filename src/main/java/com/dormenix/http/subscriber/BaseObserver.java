/*
 * Adapts RxJava's Observer so subclasses handle only values and ApiException. Subscribe and
 * completion do nothing, and each error is wrapped with the HTTP status from a Retrofit
 * HttpException, or -1 for anything else.
 */
package com.dormenix.http.subscriber;

import com.dormenix.http.exception.ApiException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Observer that hands every failure on as an ApiException.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        int code = e instanceof HttpException ? ((HttpException) e).code() : -1;
        // The argument's static type is ApiException, so this calls the abstract overload rather
        // than recursing.
        onError(new ApiException(e, code));
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onError(ApiException e);
}
