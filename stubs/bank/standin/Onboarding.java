/*
 * The stand-in bank's registration and login: the customer number, the four ways to prove who
 * registers (existing MPIN, internet-banking password, debit card, mobile number), the OTP, the
 * device registration and the MPIN login.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.UUID;

final class Onboarding {
    static final String FCM_TOPIC = "bank_updates";

    static void register(StandInBank server) {
        server.on("customerValidate", (bank, r) -> {
            bank.customer(r.p("customerNo"));
            return StandInBank.Reply.ok("Customer verified").op("fcmtopic", FCM_TOPIC);
        });
        server.on("newCustomer", (bank, r) -> otpSent(bank, bank.customer(r.p("customerNo"))));
        server.on("validateMpin", (bank, r) -> {
            ObjectNode customer = bank.customer(r.p("customerNo"));
            if (!customer.path("mpin").asText().equals(r.p("MPIN"))) throw Bank.refuse("Wrong MPIN entered");
            return otpSent(bank, customer);
        });
        server.on("ibValidate", (bank, r) -> {
            ObjectNode customer = bank.customer(r.p("customerNo"));
            if (!customer.path("ibPassword").asText().equals(r.p("PASSWORD"))) {
                throw Bank.refuse("Wrong internet banking password");
            }
            return otpSent(bank, customer);
        });
        server.on("validateCardDetails", (bank, r) -> {
            ObjectNode customer = bank.customer(r.p("customerNo"));
            for (JsonNode card : customer.path("cards")) {
                if (card.path("cardNo").asText().equals(r.p("CARDNO"))
                        && card.path("cvv").asText().equals(r.p("CVV"))
                        && card.path("expiry").asText().equals(r.p("EXPDATE"))) {
                    if (card.path("blocked").asBoolean()) throw Bank.refuse("This debit card is blocked");
                    return otpSent(bank, customer);
                }
            }
            throw Bank.refuse("Invalid debit card details");
        });
        server.on("validateOtp", (bank, r) -> {
            ObjectNode customer = bank.customer(r.p("customerNo"));
            bank.checkOtp(customer.path("mobile").asText(), r.p("OTP"));
            customer.put("otpVerified", true);
            return StandInBank.Reply.ok("OTP verified");
        });
        server.on("mbRegistration", (bank, r) -> {
            ObjectNode customer = bank.customer(r.p("customerNo"));
            if (!customer.path("otpVerified").asBoolean()) throw Bank.refuse("Please verify the OTP first");
            if (r.p("MPIN").length() < 4 || r.p("TPIN").length() < 4) throw Bank.refuse("Invalid PIN");
            String deviceId = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
            customer.put("mpin", r.p("MPIN")).put("tpin", r.p("TPIN")).put("deviceId", deviceId)
                    .put("otpVerified", false).put("locked", false).put("mbLocked", false)
                    .put("wrongMpins", 0).put("wrongTpins", 0);
            customer.remove("sessionId");
            return StandInBank.Reply.ok("Device registered").op("name", customer.path("name").asText())
                    .op("deviceId", deviceId);
        });
        server.on("dologin", (bank, r) -> {
            ObjectNode customer = bank.customer(r.p("customerNo"));
            if (customer.path("locked").asBoolean()) throw Bank.refuse(lockedMessage());
            if (!customer.path("deviceId").asText().equals(r.p("DEVICEID"))) {
                throw Bank.refuse("This device is not registered, please register again");
            }
            if (!customer.path("mpin").asText().equals(r.p("MPIN"))) {
                int wrong = customer.path("wrongMpins").asInt() + 1;
                customer.put("wrongMpins", wrong);
                if (wrong >= Bank.MAX_WRONG_PINS) {
                    customer.put("locked", true);
                    throw Bank.refuse(lockedMessage());
                }
                throw Bank.refuse("Wrong MPIN entered, " + (Bank.MAX_WRONG_PINS - wrong) + " attempt(s) left");
            }
            String lastLoggedIn = customer.path("lastLoggedIn").asText("First login");
            String sessionId = UUID.randomUUID().toString();
            customer.put("wrongMpins", 0).put("sessionId", sessionId).put("lastLoggedIn", Bank.now());
            return StandInBank.Reply.ok("Login successful").op("accounts", bank.accountList(customer))
                    .op("sessionId", sessionId).op("lastLoggedIn", lastLoggedIn).op("appMenu", Bank.APP_MENU);
        });
        server.on("logout", (bank, r) -> {
            bank.loggedIn(r).remove("sessionId");
            return StandInBank.Reply.ok("Logged out");
        });
    }

    private static String lockedMessage() {
        return "Your account is locked after repeated wrong MPINs, please register again";
    }

    private static StandInBank.Reply otpSent(Bank bank, ObjectNode customer) {
        String mobile = customer.path("mobile").asText();
        bank.sendOtp(mobile);
        return StandInBank.Reply.ok("OTP sent").op("MOBILENO", mobile);
    }
}
