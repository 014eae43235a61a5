package kr.tornevex.steamsales;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
