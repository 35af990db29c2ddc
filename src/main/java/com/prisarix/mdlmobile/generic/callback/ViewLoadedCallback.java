package com.prisarix.mdlmobile.generic.callback;

/**
 * Callback that lets fragments perform some action once their view has been loaded.
 * Override onLoaded() with the action to run.
 */
public class ViewLoadedCallback {

  /**
   * Does nothing by default. Subclasses override it only when they need an action.
   */
  public void onLoaded()
  {

  }

  public ViewLoadedCallback() { }

}
