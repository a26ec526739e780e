/*
 * Stand-in for the app's backend API: campaigns and discount codes. Not the real service.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * CAMPAIGN_LIST and INSERT_DISCOUNT_CODE, and the discount rule of the campaigns data file that
 * RESERVATION_PLAN and PROCESS_ORDER use too.
 */
class CampaignEndpoints {

    static void register(BackendServer server) {
        State state = server.state;

        server.servePictures(state.campaigns.getAsJsonArray("Campaigns"), "ImageUrl");

        server.register("api/campaign/list", input -> {
            JsonArray campaigns = new JsonArray();
            for (JsonElement e : state.campaigns.getAsJsonArray("Campaigns")) {
                if (!LocalDate.now().isAfter(LocalDate.parse(e.getAsJsonObject().get("ValidTo").getAsString()))) {
                    campaigns.add(campaign(e.getAsJsonObject(), 0, 0));
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("Campaigns", campaigns);
            return reply;
        });

        server.register("api/campaign/discount-code", input -> {
            String code = input.string("DiscountCode") == null ? "" : input.string("DiscountCode").trim();
            JsonObject rule = null;
            for (JsonElement e : state.campaigns.getAsJsonArray("DiscountCodes")) {
                if (e.getAsJsonObject().get("Code").getAsString().equalsIgnoreCase(code)) {
                    rule = e.getAsJsonObject();
                }
            }
            if (rule == null) {
                throw new BackendServer.Fault("This discount code is not valid.");
            }
            if (LocalDate.now().isAfter(LocalDate.parse(rule.get("ValidTo").getAsString()))) {
                throw new BackendServer.Fault("This discount code has expired.");
            }
            Date departure = input.date("DepartureTime");
            if (departure == null) {
                throw new BackendServer.Fault("DepartureTime is required.");
            }
            boolean roundTrip = input.bool("IsRoundTrip");
            double vehiclePrice = input.number("VehiclePrice");
            JsonObject campaign = offer(rule, 0, roundTrip ? vehiclePrice / 2 : vehiclePrice, roundTrip, departure);
            if (campaign == null) {
                throw new BackendServer.Fault("This discount code cannot be used for this trip.");
            }
            JsonObject reply = new JsonObject();
            reply.add("Campaign", campaign);
            return reply;
        });
    }

    /** The listed campaigns that apply to this vehicle type and trip, with their discounts. */
    static JsonArray offers(State state, int vehicleTypeId, double oneWayPrice, boolean roundTrip, Date departure) {
        JsonArray offers = new JsonArray();
        for (JsonElement e : state.campaigns.getAsJsonArray("Campaigns")) {
            JsonObject offer = offer(e.getAsJsonObject(), vehicleTypeId, oneWayPrice, roundTrip, departure);
            if (offer != null) {
                offers.add(offer);
            }
        }
        return offers;
    }

    /** A campaign or discount-code campaign by its id, applied to this trip; null when unknown or not applicable. */
    static JsonObject offer(State state, int campaignId, int vehicleTypeId, double oneWayPrice, boolean roundTrip, Date departure) {
        for (String list : new String[] {"Campaigns", "DiscountCodes"}) {
            for (JsonElement e : state.campaigns.getAsJsonArray(list)) {
                if (e.getAsJsonObject().get("CampaignId").getAsInt() == campaignId) {
                    return offer(e.getAsJsonObject(), vehicleTypeId, oneWayPrice, roundTrip, departure);
                }
            }
        }
        return null;
    }

    /**
     * The campaign for this trip, or null when the departure date, vehicle type (0: any) or trip
     * kind is outside the rule. Each leg named by Legs gets Percent of the one-way price off, or
     * the fixed Amount (at most the price).
     */
    private static JsonObject offer(JsonObject rule, int vehicleTypeId, double oneWayPrice, boolean roundTrip, Date departure) {
        LocalDate day = departure.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        if (day.isBefore(LocalDate.parse(rule.get("ValidFrom").getAsString())) || day.isAfter(LocalDate.parse(rule.get("ValidTo").getAsString()))) {
            return null;
        }
        JsonArray types = rule.getAsJsonArray("VehicleTypeIds");
        boolean typeFits = vehicleTypeId == 0 || types.size() == 0;
        for (JsonElement type : types) {
            typeFits |= type.getAsInt() == vehicleTypeId;
        }
        String legs = rule.get("Legs").getAsString();
        if (!typeFits || (legs.equals("Return") && !roundTrip)) {
            return null;
        }
        double percent = rule.get("Percent").getAsDouble();
        double leg = percent > 0 ? Math.round(oneWayPrice * percent) / 100.0 : Math.min(rule.get("Amount").getAsDouble(), oneWayPrice);
        double outbound = legs.equals("Return") ? 0 : leg;
        double back = roundTrip && !legs.equals("Outbound") ? leg : 0;
        return campaign(rule, outbound, back);
    }

    private static JsonObject campaign(JsonObject rule, double outbound, double back) {
        JsonObject campaign = new JsonObject();
        for (String field : new String[] {"CampaignId", "ShortName", "LongName", "Description", "ImageUrl", "ImageSmallUrl"}) {
            campaign.add(field, rule.get(field));
        }
        campaign.addProperty("DiscountedPrice", Math.round((outbound + back) * 100) / 100.0);
        campaign.addProperty("ReservationVehiclePriceDiscount", outbound);
        campaign.addProperty("ReservationReturnVehiclePriceDiscount", back);
        return campaign;
    }
}
