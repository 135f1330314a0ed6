/*
 * Part of the backend stand-in (see BackendServer): the guide endpoints. TODO
 */
package backend;

final class GuideEndpoints {

    private GuideEndpoints() {
    }

    static void register() {
    }

    /** Forgets what these endpoints keep. */
    static void reset() {
    }
}
