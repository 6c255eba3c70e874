/*
 * A callback that is passed each new status text as a string.
 */
package com.melretia.main;

public interface IUpdateMessageListener{
    void update(String message);
}
