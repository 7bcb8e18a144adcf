/*
 * MvpFragment passes the fragment's view, visibility, detach and destroy callbacks to its
 * presenter first and then its screen, each only if it has been set. It also holds a
 * SubscriptionManager for Rx subscriptions tied to the fragment. onDestroy cancels all of them and
 * drops the manager.
 */
package com.ss.android.eyeu.base.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ss.android.eyeu.rx.SubscriptionManager;

import rx.Observable;
import rx.functions.Action1;

/**
 * Fragment基类，分离业务逻辑和表现层
 */
public class MvpFragment<PresenterType extends BaseFragmentPresenter, ScreenType extends BaseFragmentScreen>
    extends Fragment {

  //业务逻辑处理模块
  protected PresenterType presenter;

  //表现层
  protected ScreenType screen;

  //rx订阅管理
  private SubscriptionManager subscriptions = new SubscriptionManager();

  /**
   * Must not be called after onDestroy, because the manager is set to null there and this call
   * would then throw a NullPointerException.
   */
  public final <T> void subscribe(Observable<T> observable, Action1<? super T> observer) {
    subscriptions.subscribe(observable, observer);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // super.onViewCreated is not called here. The presenter receives the view before the screen
    // does.
    if (presenter != null)
      presenter.onViewCreated(view, savedInstanceState);
    if (screen != null)
      screen.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    if (presenter != null)
      presenter.onDetach();
    if (screen != null)
      screen.onDetach();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    if (presenter != null)
      presenter.onHiddenChanged(hidden);
    if (screen != null)
      screen.onHiddenChanged(hidden);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (presenter != null)
      presenter.onDestroyView();
    if (screen != null)
      screen.onDestroyView();
  }

  @Override
  public void onDestroy() {
    if (presenter != null)
      presenter.onDestroy();
    if (screen != null)
      screen.onDestroy();

    // Cancels every subscription made through subscribe before the fragment is torn down; after
    // this, subscribe would throw.
    subscriptions.unsubscribeAll();
    subscriptions = null;

    super.onDestroy();
  }
}
