/*
 * Stand-in for the app's backend API: a customer's saved passengers and invoice addresses. Not
 * the real service.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * PASSENGER_LIST / ADD_PASSENGER / UPDATE_PASSENGER / DELETE_PASSENGER and the same four for
 * invoice addresses. New entries go at the end; one marked default takes the mark from the others.
 */
class PassengerEndpoints {

    static void register(BackendServer server) {
        State state = server.state;
        savedList(server, "api/passenger/", "Passengers", "CustomerPassengerView", "CustomerPassengerId", state.passengers);
        savedList(server, "api/invoice-address/", "InvoiceInfos", "CustomerInvoiceAddressView", "CustomerInvoiceAddressId", state.invoiceInfos);
    }

    private static void savedList(BackendServer server, String path, String listName, String viewName, String idName,
                                  Map<Integer, List<JsonObject>> lists) {
        State state = server.state;

        server.register(path + "list", input -> {
            JsonArray list = new JsonArray();
            for (JsonObject item : list(state, lists, input)) {
                list.add(item);
            }
            JsonObject reply = new JsonObject();
            reply.add(listName, list);
            return reply;
        });

        server.register(path + "add", input -> {
            List<JsonObject> list = list(state, lists, input);
            JsonObject item = view(input, viewName);
            item.addProperty(idName, state.nextId());
            list.add(item);
            markDefault(list, item);
            return null;
        });

        server.register(path + "update", input -> {
            List<JsonObject> list = list(state, lists, input);
            JsonObject item = view(input, viewName);
            int id = item.has(idName) ? item.get(idName).getAsInt() : 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get(idName).getAsInt() == id) {
                    list.set(i, item);
                    markDefault(list, item);
                    return null;
                }
            }
            throw new BackendServer.Fault("This entry no longer exists.");
        });

        server.register(path + "delete", input -> {
            int id = input.integer(idName);
            for (List<JsonObject> list : lists.values()) {
                if (list.removeIf(item -> item.get(idName).getAsInt() == id)) {
                    return null;
                }
            }
            throw new BackendServer.Fault("This entry no longer exists.");
        });
    }

    private static List<JsonObject> list(State state, Map<Integer, List<JsonObject>> lists, BackendServer.Input input) {
        return lists.computeIfAbsent(AccountEndpoints.customer(state, input).get("CustomerId").getAsInt(), id -> new ArrayList<>());
    }

    private static JsonObject view(BackendServer.Input input, String viewName) {
        JsonObject item = input.object(viewName);
        if (item == null || State.text(item, "Name") == null || State.text(item, "Name").trim().isEmpty()) {
            throw new BackendServer.Fault("A name is required.");
        }
        return item.deepCopy();
    }

    private static void markDefault(List<JsonObject> list, JsonObject item) {
        if (item.has("IsDefault") && item.get("IsDefault").getAsBoolean()) {
            for (JsonObject other : list) {
                other.addProperty("IsDefault", other == item);
            }
        }
    }
}
