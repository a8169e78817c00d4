/*
 * The stand-in bank's debit cards: the card list, block and unblock, and a new PIN.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class CardServices {

    static void register(StandInBank server) {
        server.on("getCardList", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            String accCode = bank.account(customer, r.p("ACCOUNTNO")).path("accCode").asText();
            ArrayNode cards = StandInBank.JSON.createArrayNode();
            for (JsonNode card : customer.path("cards")) {
                if (card.path("accCode").asText().equals(accCode)) {
                    cards.add(card(customer, card.path("cardNo").asText(), "SUCCESS", ""));
                }
            }
            ObjectNode list = card(customer, "", cards.size() == 0 ? "NOT FOUND" : "SUCCESS",
                    cards.size() == 0 ? "No debit card is linked to this account" : "");
            list.set("cardlist", cards);
            return StandInBank.Reply.ok("Debit cards").op("debitCardList", list);
        });
        server.on("blockUnblock", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            ObjectNode card = card(bank, customer, r);
            String action = r.p("BLOCKUNBLOCK");
            if (!action.equals("BLOCK") && !action.equals("UNBLOCK")) throw Bank.refuse("Invalid card request");
            bank.checkTpin(customer, r.p("TPIN"));
            boolean block = action.equals("BLOCK");
            String masked = mask(card.path("cardNo").asText());
            if (card.path("blocked").asBoolean() == block) {
                throw Bank.refuse("Debit card " + masked + " is already " + (block ? "blocked" : "active"));
            }
            card.put("blocked", block);
            return StandInBank.Reply.ok("Debit card " + masked + " has been " + (block ? "blocked" : "unblocked"));
        });
        server.on("genDebitCardPin", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            checkCardDetails(card(bank, customer, r), r);
            String mobile = customer.path("mobile").asText();
            bank.sendOtp(mobile);
            return StandInBank.Reply.ok("An OTP has been sent to your registered mobile number XXXXXX"
                    + mobile.substring(mobile.length() - 4));
        });
        server.on("genDebitCardPinConfirm", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            ObjectNode card = card(bank, customer, r);
            checkCardDetails(card, r);
            bank.checkOtp(customer.path("mobile").asText(), r.p("OTP"));
            card.put("pin", r.p("CARDPIN"));
            return StandInBank.Reply.ok("The PIN of debit card " + mask(card.path("cardNo").asText()) + " has been set");
        });
    }

    /** A card as the app's Card model reads it. */
    private static ObjectNode card(ObjectNode customer, String cardNo, String response, String errorMsg) {
        return StandInBank.JSON.createObjectNode().put("name", customer.path("name").asText())
                .put("cardNo", cardNo).put("maskCardNo", cardNo.isEmpty() ? "" : mask(cardNo))
                .put("response", response).put("errorMsg", errorMsg);
    }

    /** The customer's card named by CARDNO, linked to the account named by ACCOUNTNO. */
    private static ObjectNode card(Bank bank, ObjectNode customer, StandInBank.Request r) {
        String accCode = bank.account(customer, r.p("ACCOUNTNO")).path("accCode").asText();
        for (JsonNode card : customer.path("cards")) {
            if (card.path("cardNo").asText().equals(r.p("CARDNO")) && card.path("accCode").asText().equals(accCode)) {
                return (ObjectNode) card;
            }
        }
        throw Bank.refuse("Invalid debit card number");
    }

    /** A PIN may be set on an active card whose CVV and expiry (YYMM) are right, and has 4 digits. */
    private static void checkCardDetails(ObjectNode card, StandInBank.Request r) {
        if (card.path("blocked").asBoolean()) throw Bank.refuse("This debit card is blocked");
        if (!card.path("cvv").asText().equals(r.p("CVV")) || !card.path("expiry").asText().equals(r.p("EXPDATE"))) {
            throw Bank.refuse("Invalid debit card details, please check the CVV and expiry date");
        }
        if (!r.p("CARDPIN").matches("\\d{4}")) throw Bank.refuse("The debit card PIN must be 4 digits");
    }

    private static String mask(String cardNo) {
        return cardNo.substring(0, 6) + "X".repeat(cardNo.length() - 10) + cardNo.substring(cardNo.length() - 4);
    }
}
