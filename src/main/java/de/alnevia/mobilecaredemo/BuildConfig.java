package de.alnevia.mobilecaredemo;

public final class BuildConfig {
 public final static boolean DEBUG = true;
}
