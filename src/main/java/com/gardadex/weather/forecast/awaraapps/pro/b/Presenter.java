/*
 * Holds one view reference: attachView sets it, detachView clears it, and getView returns null
 * while detached.
 */
package com.gardadex.weather.forecast.awaraapps.pro.b;

public abstract class Presenter<V extends MvpView> {

    private V view;

    public void attachView(V mvpView) {
        view = mvpView;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
