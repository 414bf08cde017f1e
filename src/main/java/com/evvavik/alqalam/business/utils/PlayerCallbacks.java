/*
 * Hooks for advancing voices, reading preparation and position, and timer-stop notice.
 */
package com.evvavik.alqalam.business.utils;

interface PlayerCallbacks {
  void playNextVoice();
  boolean isPreparing();
  int getCurrentPosition();
  void onProgressTimerStopped();
}
