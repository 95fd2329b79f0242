package com.ki.tiltaball;

import android.app.Application;

/**
 * The manifest's application class.
 */
public class BumperApplication extends Application {
}
