package cn.gundam.sdk.shell.even;

/**
 * Stand-in for the UC channel SDK's event receiver: the game subclasses it and marks its handlers
 * with {@link Subscribe}; UCGameSdk calls them on the main thread.
 */
public abstract class SDKEventReceiver {
}
