package com.syvolor.helpers.accessibility;

import java.util.regex.Pattern;

/**
 * Reads web addresses as the block list keeps them.
 */
public class AccessibilityHelper {

    private static final Pattern DOMAIN = Pattern.compile("([a-z0-9]([a-z0-9-]*[a-z0-9])?\\.)+[a-z]{2,63}");

    /**
     * The domain of an address ("https://www.example.com/a?b" gives "example.com"): no scheme, no
     * "www.", port, path, query or fragment; null when what is left is not a domain name.
     */
    public static String getDomainIfValidWebPage(String webPage) {
        String domain = webPage.trim().replaceFirst("^[a-z][a-z0-9+.-]*://", "");
        domain = domain.split("[/?#]", 2)[0];
        domain = domain.replaceFirst(":\\d*$", "").replaceFirst("^www\\.", "");
        return DOMAIN.matcher(domain).matches() ? domain : null;
    }
}
