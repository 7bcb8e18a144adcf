/*
 * Splits the six AnimationCallback stages into an open phase and a close phase. The open phase is
 * main hide start, main hide end and panel enter end. The close phase is panel exit start, main
 * show start and main show end. Each stage is forwarded to one matching hook.
 */
package com.ss.android.eyeu.edit.animation;

/**
 * The same callbacks as AnimationCallback, named after an editing panel opening and closing.
 */
public class TransitionListener extends AnimationCallback {

  /**
   * Every hook is empty; subclasses override only the ones they need.
   */
  public void onOpenStart() {
  }

  public void onOpenEnd() {
  }

  public void onOpenComplete() {
  }

  public void onCloseStart() {
  }

  public void onCloseEnd() {
  }

  public void onCloseComplete() {
  }

  @Override
  public void onMainHideStart() {
    onOpenStart();
  }

  @Override
  public void onMainHideEnd() {
    onOpenEnd();
  }

  @Override
  public void onPanelEnterEnd() {
    onOpenComplete();
  }

  @Override
  public void onPanelExitStart() {
    onCloseStart();
  }

  @Override
  public void onMainShowStart() {
    onCloseEnd();
  }

  @Override
  public void onMainShowEnd() {
    onCloseComplete();
  }
}
