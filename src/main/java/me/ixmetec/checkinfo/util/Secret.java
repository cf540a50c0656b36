package me.ixmetec.checkinfo.util;

/**
 * Endpoints of the whois/DNS lookup API; the caller appends the domain.
 */
public class Secret {

    /**
     * The account key of the lookup API. It is no part of the project: put your own here.
     */
    private static final String API_KEY = "";

    private static final String BASE_URL = "http://www.whoisxmlapi.com/whoisserver/";

    public static String getDnsApiUrl() {
        return BASE_URL + "DNSService?apiKey=" + API_KEY + "&type=_all&outputFormat=JSON&domainName=";
    }

    public static String getWhoisApiUrl() {
        return BASE_URL + "WhoisService?apiKey=" + API_KEY + "&da=1&outputFormat=JSON&domainName=";
    }
}
