package cn.gundam.sdk.shell.open;

/**
 * Stand-in for the UC channel SDK: the game's screen orientation.
 */
public enum UCOrientation {
    LANDSCAPE, PORTRAIT
}
