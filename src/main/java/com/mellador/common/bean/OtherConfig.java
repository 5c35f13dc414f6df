/*
 * Fields Gson fills from the backend's JSON; flags are ints compared with 1, and the links keep
 * these defaults when the JSON omits them.
 */
package com.mellador.common.bean;

public class OtherConfig {

    public int apiAuth;
    public int skipAuth;
    public int statInterval;
    public int privacyOpen;
    public String privacyLink = "http://www.sdk-docs.example/#/privacy_nt";
    public String termsLink = "http://www.sdk-docs.example/#/terms_nt";
}
