/*
 * Part of the backend stand-in (see BackendServer): the account endpoints. TODO
 */
package backend;

final class AccountEndpoints {

    private AccountEndpoints() {
    }

    static void register() {
    }

    /** Forgets what these endpoints keep. */
    static void reset() {
    }
}
