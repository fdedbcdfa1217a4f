package cn.gundam.sdk.shell.exception;

/**
 * Stand-in for the UC channel SDK: thrown by any call made before init succeeded.
 */
public class AliNotInitException extends Exception {
}
