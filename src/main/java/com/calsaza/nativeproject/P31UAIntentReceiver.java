/*
 * Empty class with no members and no behavior of its own.
 */
package com.calsaza.nativeproject;

public class P31UAIntentReceiver {
}
