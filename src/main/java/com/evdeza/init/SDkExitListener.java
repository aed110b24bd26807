/*
 * A single-method callback interface whose ExitGame takes no arguments.
 */
package com.evdeza.init;

public interface SDkExitListener {
    void ExitGame();
}
