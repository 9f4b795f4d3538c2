/*
 * StampLibView calls onStampStart before computing, then onStampResult with the finished
 * distances.
 */
package com.midara.stamplib;

public interface StampListener {

  void onStampStart();
  void onStampResult(StampResult result);

}
