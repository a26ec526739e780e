/*
 * Stand-in for the app's backend API: settings and FAQ. Not the real service.
 */
package backend;

import com.google.gson.JsonObject;

/** SETTINGS and GET_FAQ_LIST, from the data files. */
class ContentEndpoints {

    static void register(BackendServer server) {
        State state = server.state;

        server.register("api/settings", input -> state.settings.deepCopy());

        server.register("api/faq", input -> {
            JsonObject reply = new JsonObject();
            reply.add("FaqList", state.faq.deepCopy());
            return reply;
        });
    }
}
