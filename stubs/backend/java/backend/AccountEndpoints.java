/*
 * Stand-in for the app's backend API: token and customer services. Not the real service.
 */
package backend;

import com.google.gson.JsonObject;

/** TOKEN (OAuth password grant with the app's client credentials) and GET_CUSTOMER. */
class AccountEndpoints {

    static void register(BackendServer server) {
        State state = server.state;

        server.registerPublic("token", input -> {
            if (!"password".equals(input.string("grant_type"))) {
                throw new BackendServer.Fault("unsupported_grant_type");
            }
            String username = input.string("username");
            String password = input.string("password");
            if (username == null || !state.clients.has(username)
                    || !state.clients.get(username).getAsString().equals(password)) {
                throw new BackendServer.Fault("The user name or password is incorrect.");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", state.issueToken());
            reply.addProperty("token_type", "bearer");
            reply.addProperty("expires_in", 86400);
            return reply;
        });

        server.register("api/customer/get", input -> {
            JsonObject customer = state.customer(input.integer("CustomerId"));
            if (customer == null) {
                throw new BackendServer.Fault("Customer not found.");
            }
            JsonObject reply = new JsonObject();
            reply.add("Profile", State.profile(customer));
            return reply;
        });
    }
}
