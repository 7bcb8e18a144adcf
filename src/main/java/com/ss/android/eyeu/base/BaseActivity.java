/*
 * BaseActivity creates a LifecycleDispatcher in onCreate and forwards each later activity
 * lifecycle step to it, each time after the framework's own handling. Other code can watch the
 * activity through addListener and removeListener from LifecycleRegistry. Subclasses can supply
 * their own dispatcher through createDispatcher.
 */
package com.ss.android.eyeu.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ss.android.eyeu.lifecycle.LifecycleCallback;
import com.ss.android.eyeu.lifecycle.LifecycleDispatcher;
import com.ss.android.eyeu.lifecycle.LifecycleRegistry;

public class BaseActivity extends AppCompatActivity implements LifecycleRegistry {

  /**
   * Stays null until onCreate has run, which is why every forwarding method checks it first.
   */
  protected LifecycleDispatcher lifecycleDispatcher;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    lifecycleDispatcher = createDispatcher();
    // The dispatcher is created only after super.onCreate. Listeners added before this point are
    // dropped by addListener's null check.
    lifecycleDispatcher.dispatchCreate();
  }

  @NonNull
  protected LifecycleDispatcher createDispatcher() {
    return new LifecycleDispatcher();
  }

  @Override
  public void addListener(LifecycleCallback callback) {
    // Calls made before onCreate are ignored silently.
    if (lifecycleDispatcher != null) {
      lifecycleDispatcher.addListener(callback);
    }

  }

  @Override
  public void removeListener(LifecycleCallback callback) {
    if (lifecycleDispatcher != null) {
      lifecycleDispatcher.removeListener(callback);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (lifecycleDispatcher != null) {
      lifecycleDispatcher.resume();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (lifecycleDispatcher != null) {
      lifecycleDispatcher.pause();
    }
  }


  @Override
  protected void onStart() {
    super.onStart();
    if (lifecycleDispatcher != null) {
      lifecycleDispatcher.dispatchStart();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (lifecycleDispatcher != null) {
      lifecycleDispatcher.dispatchStop();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (lifecycleDispatcher != null) {
      lifecycleDispatcher.dispatchDestroy();
    }
  }
}
