/*
 * Declares the presenter contract: init binds a view of type V, followed by start, stop, resume,
 * pause and destroy callbacks.
 */
package com.landevio.mppolicybay.base;

/**
 * 这里的V可以理解成IView类型，也可以理解成是一个泛型，
 * 当IPresenter<IView>的V为IView时，表明这种
 * Presenter可以是所有类型的View。当IPresenter<LoginView>的V为LoginView时，
 * 表明这种Presenter只能作用于LoginView。
 * @param <V>
 */
public interface IPresenter<V extends IView> {

    void init(V v);

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onDestroy();
}
