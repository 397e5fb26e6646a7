/*
 * Returns the GameInitializer singleton, whose executor runs the pay code's background tasks.
 */
package com.transsion.gamepay.core;

public class GameInitializerProvider {

  public static GameInitializer get() {
    return GameInitializer.getInstance();
  }

}
