/**
 * Stand-in for the licence service behind the full game's licence check (ScoreTimer,
 * ProductCatalog.checkOk). Only that service can confirm a licence, and none can be had here, so
 * the check stays in force and never passes: verify asks and is refused.
 */
public class Validator {
    // Set only by a confirmation from the licence service
    private static boolean licensed;

    // Whether the licence is confirmed; prompt asks the service again first.
    public static boolean identity(boolean prompt) {
        if (prompt) {
            // Asking again replaces any earlier answer with the new one.
            verify();
        }
        return licensed;
    }

    // Drops a confirmation, e.g. when the trial time has run out.
    public static void clearState() {
        licensed = false;
    }

    public static void verify() {
        // This overwrites both ways, so a refusal also drops an earlier confirmation.
        licensed = requestLicence();
    }

    // Stand-in for the licence service: there is none to ask, so the request is refused.
    private static boolean requestLicence() {
        // Always refused, and nothing else sets licensed to true, so identity returns false
        // whether or not it prompts.
        return false;
    }
}
