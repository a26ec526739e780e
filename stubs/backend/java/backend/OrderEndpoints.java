/*
 * Stand-in for the app's backend API: orders and payments, with the card gateway's 3-D Secure
 * page. Not the real service.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torlezo.constant.Constant;

import java.time.YearMonth;
import java.util.Locale;
import java.util.UUID;

/**
 * PROCESS_ORDER checks the order against the server's own plan and prices and takes the payment
 * (PaymentType 0 card, 1 card later, 2 current account, 3 MasterPass wallet); a card needing 3-D
 * Secure gets the bank page, whose form posts to "3d/submit" and then goes on to the app's 3-D
 * result URL. GET_THREE_D_STATUS, GET_ORDER_STATUS, MASTERPASS_TOKEN, MASTERPASS_COMMIT_PURCHASE.
 * A paid order's legs become the customer's reservations.
 */
class OrderEndpoints {

    static void register(BackendServer server) {
        State state = server.state;

        server.register("api/order/process", input -> {
            JsonObject customer = AccountEndpoints.customer(state, input);
            State.Plan plan = BookingEndpoints.plan(state, input.object("TripPlan"));
            if (plan == null) {
                throw new BackendServer.Fault("Your trip plan has expired. Please plan your trip again.");
            }
            JsonObject vehicle = find(plan.vehicles, "VehicleTypeId", input.integer("VehicleTypeId"), "This vehicle is not offered for your trip.");
            double oneWay = vehicle.get("VehiclePrice").getAsDouble() / (plan.roundTrip ? 2 : 1);
            double total = vehicle.get("VehiclePrice").getAsDouble();
            JsonArray selectedCharges = input.array("SelectedRoadCharges");
            if (vehicle.has("RoadCharges") ? selectedCharges.size() != 1 : selectedCharges.size() != 0) {
                throw new BackendServer.Fault("Choose one road charge for this trip.");
            }
            for (JsonElement charge : selectedCharges) {
                total += find(vehicle.getAsJsonArray("RoadCharges"), "RoadChargeId", charge.getAsJsonObject().get("RoadChargeId").getAsInt(),
                        "This road charge does not apply to your trip.").get("Price").getAsDouble();
            }
            for (JsonElement service : input.array("SelectedExtraServices")) {
                total += find(vehicle.getAsJsonArray("PaidServices"), "ExtraServiceId", service.getAsJsonObject().get("ExtraServiceId").getAsInt(),
                        "This extra service is not offered for your trip.").get("Price").getAsDouble();
            }
            double returnDiscount = 0;
            String campaignId = input.string("CampaignId");
            if (campaignId != null && !campaignId.isEmpty()) {
                JsonObject campaign = CampaignEndpoints.offer(state, Integer.parseInt(campaignId), vehicle.get("VehicleTypeId").getAsInt(),
                        oneWay, plan.roundTrip, plan.departure);
                if (campaign == null) {
                    throw new BackendServer.Fault("This campaign cannot be used for your trip.");
                }
                total -= campaign.get("DiscountedPrice").getAsDouble();
                returnDiscount = campaign.get("ReservationReturnVehiclePriceDiscount").getAsDouble();
            }
            if (Math.abs(total - input.number("TotalPrice")) > 0.01) {
                throw new BackendServer.Fault("The price of your trip has changed. Please plan your trip again.");
            }

            State.Order order = new State.Order(String.valueOf(state.nextId()), customer.get("CustomerId").getAsInt(), input.optInt("PaymentType"));
            JsonObject card = pay(state, customer, order, input);
            double returnPrice = plan.roundTrip ? oneWay - returnDiscount : 0;
            String model = vehicle.get("VehicleModel").getAsString();
            addRide(state, order, plan.source, plan.dest, plan.departure, total - returnPrice, model);
            if (plan.roundTrip) {
                addRide(state, order, plan.dest, plan.source, plan.returnDeparture, returnPrice, model);
            }
            state.orders.put(order.orderId, order);

            JsonObject reply = new JsonObject();
            reply.addProperty("OrderId", order.orderId);
            reply.addProperty("Is3D", order.threeDPassword != null);
            if (order.threeDPassword != null) {
                reply.addProperty("ThreeDHtml", bankPage(server, order, total, card.get("Number").getAsString()));
            }
            return reply;
        });

        server.registerPublic("3d/submit", input -> {
            State.Order order = order(state, input);
            if (order.threeDStatus == 0 && order.threeDPassword != null) {
                if (input.string("Cancel") != null) {
                    fail(order, "3-D Secure was canceled.");
                } else if (order.threeDPassword.equals(input.string("Password"))) {
                    order.threeDStatus = 2;
                    order.orderStatus = 1;
                } else {
                    fail(order, "The 3-D Secure password is wrong.");
                }
            }
            String resultUrl = Constant.getResultUrl3d();
            return BackendServer.Page.redirect(resultUrl + (resultUrl.contains("?") ? "&" : "?") + "OrderId=" + order.orderId);
        });

        // Where a 3-D step ends. A MasterPass order still waiting is paid by reaching it (the
        // wallet's 3-D success lands here).
        server.registerPublic("api/masterpass/result-3d", input -> {
            State.Order order = state.orders.get(input.string("OrderId"));
            if (order != null && order.paymentType == 3 && order.orderStatus == 0) {
                order.orderStatus = 1;
            }
            String text = order == null ? "Unknown order." : order.orderStatus == 1 ? "Payment completed."
                    : order.orderStatus == 2 ? "Payment failed: " + order.threeDError : "Payment pending.";
            return BackendServer.Page.html("<html><body><p>" + text + "</p></body></html>");
        });

        server.register("api/order/three-d-status", input -> {
            State.Order order = order(state, input);
            JsonObject reply = new JsonObject();
            reply.addProperty("ThreeDStatus", order.threeDStatus);
            reply.addProperty("ErrorMessage", order.threeDError);
            return reply;
        });

        server.register("api/order/status", input -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("OrderStatus", order(state, input).orderStatus);
            return reply;
        });

        server.register("api/masterpass/token", input -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            state.masterPassTokens.put(token, AccountEndpoints.customer(state, input).get("CustomerId").getAsInt());
            JsonObject reply = new JsonObject();
            reply.addProperty("Token", token);
            return reply;
        });

        server.register("api/masterpass/commit-purchase", input -> {
            State.Order order = order(state, input);
            if (input.string("PurchaseToken") == null || input.string("PurchaseToken").isEmpty()) {
                throw new BackendServer.Fault("The wallet purchase is missing.");
            }
            if (order.orderStatus == 2) {
                throw new BackendServer.Fault("The payment of this order has failed.");
            }
            order.purchaseToken = input.string("PurchaseToken");
            order.orderStatus = 1;
            return null;
        });
    }

    /**
     * Takes the payment; returns the card for a card payment. Test cards come from the data file;
     * any other number must pass the Luhn check. Declined cards and unpaid account types are
     * refused; a 3-D card leaves the order waiting for its bank page.
     */
    private static JsonObject pay(State state, JsonObject customer, State.Order order, BackendServer.Input input) {
        switch (order.paymentType) {
            case 0:
                String number = State.digits(input.string("CreditCardNo"));
                if (number.isEmpty()) {
                    throw new BackendServer.Fault("Enter your card number.");
                }
                JsonObject card = null;
                for (JsonElement e : state.cards) {
                    if (e.getAsJsonObject().get("Number").getAsString().equals(number)) {
                        card = e.getAsJsonObject();
                    }
                }
                if (card == null && !luhn(number)) {
                    throw new BackendServer.Fault("The card number is not valid.");
                }
                try {
                    int year = Integer.parseInt(State.digits(input.string("CreditCardExpYear")));
                    if (YearMonth.of(year < 100 ? 2000 + year : year, Integer.parseInt(State.digits(input.string("CreditCardExpMonth")))).isBefore(YearMonth.now())) {
                        throw new BackendServer.Fault("The card has expired.");
                    }
                } catch (NumberFormatException | java.time.DateTimeException e) {
                    throw new BackendServer.Fault("The card's expiry date is not valid.");
                }
                String result = card == null ? "Success" : card.get("Result").getAsString();
                if (result.equals("Declined")) {
                    throw new BackendServer.Fault(card.get("Message").getAsString());
                }
                if (result.equals("ThreeD")) {
                    order.threeDPassword = card.get("ThreeDPassword").getAsString();
                } else {
                    order.orderStatus = 1;
                }
                JsonObject paid = new JsonObject();
                paid.addProperty("Number", number);
                return paid;
            case 1:
            case 2:
                String allowed = order.paymentType == 1 ? "IsLaterCreditCardPayment" : "IsCurrentAccount";
                if (!customer.get(allowed).getAsBoolean()) {
                    throw new BackendServer.Fault("This payment method is not open to your account.");
                }
                order.orderStatus = 1;
                return null;
            case 3:
                return null;
            default:
                throw new BackendServer.Fault("Unknown payment type.");
        }
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return number.length() >= 12 && sum % 10 == 0;
    }

    /** The bank's 3-D Secure page: the card's password, or cancel. */
    private static String bankPage(BackendServer server, State.Order order, double amount, String number) {
        String action = server.baseUrl() + "3d/submit?OrderId=" + order.orderId;
        return "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>3-D Secure</title></head><body style=\"color:#1a1a1a\">"
                + "<h3>3-D Secure</h3><p>" + String.format(Locale.US, "%.2f", amount) + " TL, card ending " + number.substring(number.length() - 4) + "</p>"
                + "<form method=\"post\" action=\"" + action + "\"><p><input name=\"Password\" type=\"password\" placeholder=\"3-D Secure password\"></p>"
                + "<p><button type=\"submit\">Confirm</button> <button type=\"submit\" name=\"Cancel\" value=\"1\">Cancel</button></p></form>"
                + "</body></html>";
    }

    private static void fail(State.Order order, String message) {
        order.threeDStatus = 1;
        order.threeDError = message;
        order.orderStatus = 2;
    }

    private static void addRide(State state, State.Order order, JsonObject source, JsonObject dest, java.util.Date departure, double price, String model) {
        State.Ride ride = new State.Ride(state.nextId(), order, source, dest, departure, Math.round(price * 100) / 100.0, model);
        order.rides.add(ride);
        state.rides.put(ride.reservationId, ride);
    }

    private static State.Order order(State state, BackendServer.Input input) {
        State.Order order = state.orders.get(input.string("OrderId"));
        if (order == null) {
            throw new BackendServer.Fault("Unknown order.");
        }
        return order;
    }

    private static JsonObject find(JsonArray list, String idName, int id, String fault) {
        if (list != null) {
            for (JsonElement e : list) {
                if (e.getAsJsonObject().get(idName).getAsInt() == id) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new BackendServer.Fault(fault);
    }
}
