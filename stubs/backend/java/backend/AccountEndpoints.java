/*
 * Stand-in for the app's backend API: token and customer services. Not the real service.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * TOKEN (OAuth password grant with the app's client credentials), GET_CUSTOMER, phone accounts
 * (USER_IS_EXIST, LOGIN, SMS_VERIFICATION, REGISTER), Facebook accounts (EXTERNAL_*), password and
 * profile changes, invitation codes and push tokens. The SMS gateway and the mail server are
 * outside: what they would send is written to the log.
 */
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
            JsonObject reply = new JsonObject();
            reply.add("Profile", State.profile(customer(state, input)));
            return reply;
        });

        server.register("api/customer/is-exist", input -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("IsExist", state.customerByPhone(input.string("PhoneCountryCode"), input.string("Phone")) != null);
            return reply;
        });

        server.register("api/customer/login", input -> {
            JsonObject customer = state.customerByPhone(input.string("PhoneCountryCode"), input.string("Phone"));
            if (customer == null || !customer.has("Password")
                    || !customer.get("Password").getAsString().equals(input.string("Password"))) {
                throw new BackendServer.Fault("The phone number or the password is incorrect.");
            }
            JsonObject reply = new JsonObject();
            reply.add("Profile", State.profile(customer));
            return reply;
        });

        server.register("api/sms/send-verification", input -> {
            String phone = State.digits(input.string("MobilePhone"));
            String code = input.string("ActivationCode");
            if (phone.isEmpty() || code == null || code.isEmpty()) {
                throw new BackendServer.Fault("A phone number and a code are required.");
            }
            state.smsCodes.put(phone, code);
            System.out.println("SMS to " + phone + ": " + code);
            return null;
        });

        server.register("api/customer/register", input -> {
            String password = required(input, "Password");
            JsonObject customer = create(state, required(input, "Name"), required(input, "Surname"), input.string("PhoneCountryCode"),
                    input.string("Phone"), input.string("Email"), input.string("InvitationCode"));
            customer.addProperty("Password", password);
            return customerId(customer);
        });

        server.register("api/customer/external-is-exist", input -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("IsExist", state.customerBy("FacebookId", facebookUser(state, input).get("Id").getAsString()) != null);
            return reply;
        });

        server.register("api/customer/external-login", input -> {
            JsonObject customer = state.customerBy("FacebookId", facebookUser(state, input).get("Id").getAsString());
            if (customer == null) {
                throw new BackendServer.Fault("No account is linked to this Facebook user.");
            }
            return customerId(customer);
        });

        server.register("api/customer/external-register", input -> {
            JsonObject user = facebookUser(state, input);
            if (state.customerBy("FacebookId", user.get("Id").getAsString()) != null) {
                throw new BackendServer.Fault("This Facebook user already has an account.");
            }
            String email = input.string("Email") == null || input.string("Email").isEmpty() ? State.text(user, "Email") : input.string("Email");
            JsonObject customer = create(state, State.text(user, "Name"), State.text(user, "Surname"),
                    input.string("PhoneCountryCode"), input.string("Phone"), email, input.string("InvitationCode"));
            customer.addProperty("FacebookId", user.get("Id").getAsString());
            return customerId(customer);
        });

        server.register("api/customer/forgot-password", input -> {
            JsonObject customer = state.customerBy("EmailAddress", input.string("Email"));
            if (customer == null) {
                throw new BackendServer.Fault("No account uses this e-mail address.");
            }
            System.out.println("E-mail to " + customer.get("EmailAddress").getAsString() + ": password reset for customer "
                    + customer.get("CustomerId").getAsInt());
            return null;
        });

        server.register("api/customer/update-password", input -> {
            JsonObject customer = customer(state, input);
            if (!customer.has("Password") || !customer.get("Password").getAsString().equals(input.string("OldPassword"))) {
                throw new BackendServer.Fault("Your current password is incorrect.");
            }
            customer.addProperty("Password", required(input, "NewPassword"));
            return null;
        });

        server.register("api/customer/update-invitation-code", input -> {
            JsonObject customer = customer(state, input);
            String code = required(input, "InvitationCode").trim();
            JsonObject owner = state.customerBy("InvitationCode", code);
            if (owner != null && owner != customer) {
                throw new BackendServer.Fault("This invitation code is already in use.");
            }
            customer.addProperty("InvitationCode", code);
            return null;
        });

        server.register("api/customer/update", input -> {
            JsonObject customer = customer(state, input);
            JsonObject phoneOwner = state.customerByPhone(input.string("PhoneCountryCode"), input.string("Phone"));
            JsonObject emailOwner = state.customerBy("EmailAddress", input.string("EmailAddress"));
            if (phoneOwner != null && phoneOwner != customer) {
                throw new BackendServer.Fault("This phone number is already registered.");
            }
            if (emailOwner != null && emailOwner != customer) {
                throw new BackendServer.Fault("This e-mail address is already registered.");
            }
            for (String field : new String[] {"Name", "Surname", "Phone", "PhoneCountryCode", "EmailAddress"}) {
                if (input.string(field) != null && !input.string(field).trim().isEmpty()) {
                    customer.addProperty(field, input.string(field).trim());
                }
            }
            return null;
        });

        server.register("api/customer/push-token", input -> {
            state.pushTokens.put(customer(state, input).get("CustomerId").getAsInt(), required(input, "Token"));
            return null;
        });
    }

    /** The customer named by CustomerId. */
    static JsonObject customer(State state, BackendServer.Input input) {
        JsonObject customer = state.customer(input.integer("CustomerId"));
        if (customer == null) {
            throw new BackendServer.Fault("Customer not found.");
        }
        return customer;
    }

    /**
     * A new customer with its own invitation code. A phone or e-mail already registered, or an
     * invitation code no customer owns, is refused.
     */
    private static JsonObject create(State state, String name, String surname, String phoneCountryCode, String phone,
                                     String email, String invitationCode) {
        name = name == null ? "" : name.trim();
        surname = surname == null ? "" : surname.trim();
        if (State.digits(phone).isEmpty() || State.digits(phoneCountryCode).isEmpty()) {
            throw new BackendServer.Fault("A phone number is required.");
        }
        if (state.customerByPhone(phoneCountryCode, phone) != null) {
            throw new BackendServer.Fault("This phone number is already registered.");
        }
        if (email != null && !email.trim().isEmpty() && state.customerBy("EmailAddress", email) != null) {
            throw new BackendServer.Fault("This e-mail address is already registered.");
        }
        JsonObject inviter = null;
        if (invitationCode != null && !invitationCode.trim().isEmpty()) {
            inviter = state.customerBy("InvitationCode", invitationCode);
            if (inviter == null) {
                throw new BackendServer.Fault("This invitation code is not valid.");
            }
        }
        int id = 0;
        for (int i = 0; i < state.customers.size(); i++) {
            id = Math.max(id, state.customers.get(i).getAsJsonObject().get("CustomerId").getAsInt());
        }
        id++;
        JsonObject customer = new JsonObject();
        customer.addProperty("CustomerId", id);
        customer.addProperty("Name", name);
        customer.addProperty("Surname", surname);
        customer.addProperty("Phone", State.nationalNumber(phone));
        customer.addProperty("PhoneCountryCode", State.digits(phoneCountryCode));
        customer.addProperty("EmailAddress", email == null ? null : email.trim());
        customer.addProperty("InvitationCode", newInvitationCode(state, name, id));
        customer.addProperty("IsCorporate", false);
        customer.addProperty("IsLaterCreditCardPayment", false);
        customer.addProperty("IsCurrentAccount", false);
        if (inviter != null) {
            customer.addProperty("InvitedBy", inviter.get("CustomerId").getAsInt());
        }
        state.customers.add(customer);
        return customer;
    }

    /** Up to four letters of the name and the customer id, e.g. "AYSE3". */
    private static String newInvitationCode(State state, String name, int customerId) {
        String letters = GeocodeEndpoints.plain(name).toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");
        String code = (letters.length() > 4 ? letters.substring(0, 4) : letters) + customerId;
        for (int n = 2; state.customerBy("InvitationCode", code) != null; n++) {
            code = code.replaceFirst("-\\d+$", "") + "-" + n;
        }
        return code;
    }

    /** The Facebook user whose access token this is. */
    private static JsonObject facebookUser(State state, BackendServer.Input input) {
        if (!"facebook".equalsIgnoreCase(input.string("Provider"))) {
            throw new BackendServer.Fault("Unknown login provider.");
        }
        JsonObject user = state.facebookUsers.get(input.string("ExternalAccessToken"));
        if (user == null) {
            throw new BackendServer.Fault("The Facebook session is not valid. Please log in again.");
        }
        return user;
    }

    private static String required(BackendServer.Input input, String name) {
        String value = input.string(name);
        if (value == null || value.trim().isEmpty()) {
            throw new BackendServer.Fault(name + " is required.");
        }
        return value;
    }

    private static JsonObject customerId(JsonObject customer) {
        JsonObject reply = new JsonObject();
        reply.addProperty("CustomerId", customer.get("CustomerId").getAsInt());
        return reply;
    }
}
