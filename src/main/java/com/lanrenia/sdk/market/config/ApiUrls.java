/*
 * Builds endpoint URLs as static constants from SdkConfig's protocol and host. The first group
 * adds paths to the market base URL, and the second adds them to a separate report base whose host
 * depends on debugMode.
 */
package com.lanrenia.sdk.market.config;

public class ApiUrls {
    private static final String baseUrl = SdkConfig.protocol + SdkConfig.host;
    /**
     * debugMode is read once, when this class is initialized, so changing it later does not change
     * these URLs.
     */
    private static final String mcvBaseUrl = SdkConfig.protocol +
            (SdkConfig.debugMode ? "report-test.example/" : "report.example/");

    public static final String appInitUrl = baseUrl + "app/getAppInit";
    public static final String queryOrderUrl = baseUrl + "pay/queryOrder";
    public static final String createOrderUrl = baseUrl + "pay/createOrder";
    public static final String validUserUrl = baseUrl + "member/validUser";
    public static final String checkSwitchWhiteUrl = baseUrl + "app/checkSwitchWhite";

    public static final String installUrl = mcvBaseUrl + "user/install";
    public static final String loginUrl = mcvBaseUrl + "user/login";
    public static final String payLogUrl = mcvBaseUrl + "pay/paylog";
    public static final String roleInfoUrl = mcvBaseUrl + "user/roleinfo_v1";
    public static final String reportEventUrl = mcvBaseUrl + "user/reportEvent";
}
