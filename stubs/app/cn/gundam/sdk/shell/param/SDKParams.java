package cn.gundam.sdk.shell.param;

import java.util.HashMap;

/**
 * Stand-in for the UC channel SDK: named parameters of one call.
 */
public class SDKParams extends HashMap<String, Object> {
}
