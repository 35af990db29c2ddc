package com.prisarix.mdlmobile.generic.callback;

/**
 * Single no-argument callback signalling that some work has finished.
 */
public interface OnComplete {
  void complete();

}
