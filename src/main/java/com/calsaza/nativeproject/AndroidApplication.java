/*
 * Application subclass with no members, so it adds nothing to the base Application.
 */
package com.calsaza.nativeproject;

import android.app.Application;

public class AndroidApplication extends Application {



}
