/*
 * Fixed link targets and share text for the settings screen; the tests compare the intents the
 * links start against these same values.
 */
package unnamed;

/**
 * Addresses and the share text used by the settings screen's links.
 */
public class AppLinks {
    public static final String privacyPolicyUrl = "https://example.com/borderlight/privacy-policy";
    public static final String storeUrl = "market://details?id=velronor.borderlight";
    public static final String moreAppsUrl = "market://search?q=pub:Velronor";
    public static final String shareMessage = "Borderlight draws a rotating colour border around your screen.";
}
