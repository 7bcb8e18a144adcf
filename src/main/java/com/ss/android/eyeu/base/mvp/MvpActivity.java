/*
 * MvpActivity passes each lifecycle step on to the screen, then the presenter, whichever of them a
 * subclass has set, and holds a SubscriptionManager for Rx subscriptions tied to the activity. The
 * order differs between steps: pause reaches them after AppActivity's own handling, while resume,
 * restart, stop and destroy reach them before it. onDestroy unsubscribes everything and drops the
 * manager.
 */
package com.ss.android.eyeu.base.mvp;

import com.ss.android.eyeu.base.AppActivity;
import com.ss.android.eyeu.rx.SubscriptionManager;

import rx.Observable;
import rx.functions.Action1;

/**
 * Activity基类，分离业务逻辑和表现层
 */
public abstract class MvpActivity<PresenterType extends BasePresenter, ScreenType extends BaseScreen>
    extends AppActivity {

  //业务逻辑处理模块
  protected PresenterType presenter;

  //表现层
  protected ScreenType screen;

  //rx订阅管理器
  private SubscriptionManager subscriptions = new SubscriptionManager();

  /**
   * Must not be called after onDestroy, because the manager is set to null there and this call
   * would then throw a NullPointerException.
   */
  public final <T> void subscribe(Observable<T> observable, Action1<? super T> observer) {
    subscriptions.subscribe(observable, observer);
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (screen != null)
      screen.onPause();
    if (presenter != null)
      presenter.onPause();
  }

  @Override
  protected void onStop() {
    if (screen != null)
      screen.onStop();
    if (presenter != null)
      presenter.onStop();
    super.onStop();
  }

  @Override
  protected void onResume() {
    // The screen and presenter resume before super.onResume, so they have run when AppActivity
    // records the resume time and notifies AppSettings and AppLog.
    if (screen != null)
      screen.onResume();
    if (presenter != null)
      presenter.onResume();
    super.onResume();
  }

  @Override
  protected void onRestart() {
    if (screen != null)
      screen.onRestart();
    if (presenter != null)
      presenter.onRestart();
    super.onRestart();
  }

  @Override
  protected void onDestroy() {
    if (screen != null)
      screen.onDestroy();
    if (presenter != null)
      presenter.onDestroy();

    // Subscriptions are cancelled before super.onDestroy, so their callbacks stop before the
    // activity is torn down.
    subscriptions.unsubscribeAll();
    subscriptions = null;
    super.onDestroy();
  }
}
