/*
 * The stand-in bank's service requests: cheque books, cheque status, stop cheque, contact details, ATM and branch locator.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class ServiceRequests {
    /** The delivery-address kinds by ADDTYPE, as the app's lstAddress lists them (1-based). */
    static final String[] ADDRESS_KINDS = {"communication address", "permanent address", "branch address"};

    static void register(StandInBank server) {
        // The app shows the address from errorMsg (ChequeBookRequest reads it there).
        server.on("chequeAddrRequest", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            bank.account(customer, r.p("ACCOUNTNO"));
            return StandInBank.Reply.ok(address(customer, r.p("ADDTYPE")));
        });
        server.on("chequeBookRequest", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            ObjectNode account = bank.account(customer, r.p("ACCOUNTNO"));
            String address = address(customer, r.p("ADDTYPE"));
            int books;
            try {
                books = Integer.parseInt(r.p("NOOFCHEQBOOK").trim());
            } catch (NumberFormatException e) {
                books = 0;
            }
            if (books < 1) throw Bank.refuse("Invalid number of cheque books");
            String days = r.p("DELIVERYDAY").equals("1") ? "1" : "6";
            String ref = bank.rrn();
            ((ArrayNode) customer.withArray("chequeBookRequests")).addObject()
                    .put("ref", ref).put("accCode", account.path("accCode").asText()).put("books", books)
                    .put("addType", r.p("ADDTYPE")).put("address", address).put("deliveryDays", days)
                    .put("date", Bank.now());
            return StandInBank.Reply.ok("Your request for " + books + " cheque book(s) on account "
                    + account.path("formattedAccount").asText() + " is registered, reference " + ref
                    + "; it will be delivered to your " + ADDRESS_KINDS[Integer.parseInt(r.p("ADDTYPE")) - 1]
                    + " within " + days + " day(s).");
        });
        server.on("chequeStatus", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            String no = r.p("CHEQUENO").trim();
            JsonNode book = chequeBook(customer, byMmid(customer, r.p("MMID")), no);
            if (contains(book.path("stopped"), no)) return StandInBank.Reply.ok("STOPPED");
            if (contains(book.path("paid"), no)) return StandInBank.Reply.ok("PAID");
            return StandInBank.Reply.ok("UNPAID");
        });
        server.on("stopCheque", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            String no = r.p("CHEQUENO").trim();
            ObjectNode account = byMmid(customer, r.p("MMID"));
            JsonNode book = chequeBook(customer, account, no);
            if (contains(book.path("paid"), no)) throw Bank.refuse("Cheque " + no + " is already paid, it cannot be stopped");
            if (contains(book.path("stopped"), no)) throw Bank.refuse("Payment of cheque " + no + " is already stopped");
            ((ArrayNode) book.path("stopped")).add(no);
            return StandInBank.Reply.ok("Payment of cheque " + no + " on account "
                    + account.path("formattedAccount").asText() + " has been stopped");
        });
        // A new mobile number is proved by an OTP sent to it; updateContact then makes it the customer's.
        server.on("updateMobileGenOtp", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            bank.checkTpin(customer, r.p("TPIN"));
            String mobile = newMobile(customer, r.p("MOBILENO"));
            customer.put("pendingMobile", mobile);
            bank.sendOtp(mobile);
            return StandInBank.Reply.ok("An OTP has been sent to your new mobile number " + mobile);
        });
        server.on("updateContact", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            bank.checkTpin(customer, r.p("TPIN"));
            if (r.p("OPERATION").equals("MONO")) {
                String mobile = newMobile(customer, r.p("MOBILENO"));
                if (!mobile.equals(customer.path("pendingMobile").asText())) {
                    throw Bank.refuse("Please ask for an OTP for the new mobile number first");
                }
                bank.checkOtp(mobile, r.p("OTP"));
                customer.put("mobile", mobile);
                customer.remove("pendingMobile");
                return StandInBank.Reply.ok("Your mobile number is updated to " + mobile);
            }
            if (r.p("OPERATION").equals("EMAIL")) {
                String email = r.p("EMAIL").trim();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw Bank.refuse("Invalid e-mail");
                customer.put("email", email);
                return StandInBank.Reply.ok("Your e-mail is updated to " + email);
            }
            throw Bank.refuse("Invalid operation");
        });
        server.on("getStates", (bank, r) -> {
            bank.loggedIn(r);
            return listed(bank.data.path("states"), "state");
        });
        server.on("getCities", (bank, r) -> {
            bank.loggedIn(r);
            return listed(bank.data.path("cities").path(r.p("STATECODE")), "city");
        });
        server.on("atmLocator", (bank, r) -> places(bank, r, "atms"));
        server.on("branchLocator", (bank, r) -> places(bank, r, "branchesByCity"));
    }

    /** The customer's address of the kind ADDTYPE (1-based, as the app's lstAddress). */
    private static String address(ObjectNode customer, String addType) {
        JsonNode addresses = customer.path("addresses");
        if (!addType.matches("\\d") || Integer.parseInt(addType) < 1 || Integer.parseInt(addType) > addresses.size()) {
            throw Bank.refuse("Invalid address type");
        }
        return addresses.get(Integer.parseInt(addType) - 1).asText();
    }

    /** The customer's account with this MMID (the cheque screens send no account number). */
    private static ObjectNode byMmid(ObjectNode customer, String mmid) {
        for (JsonNode account : customer.path("accounts")) {
            if (!mmid.isEmpty() && account.path("mmid").asText().equals(mmid)) return (ObjectNode) account;
        }
        throw Bank.refuse("No account found for MMID " + mmid);
    }

    /** The cheque book of the account that holds the cheque number. */
    private static JsonNode chequeBook(ObjectNode customer, ObjectNode account, String no) {
        if (no.matches("\\d{1,18}")) {
            long number = Long.parseLong(no);
            for (JsonNode book : customer.path("chequeBooks")) {
                if (book.path("accCode").asText().equals(account.path("accCode").asText())
                        && number >= Long.parseLong(book.path("from").asText())
                        && number <= Long.parseLong(book.path("to").asText())) {
                    return book;
                }
            }
        }
        throw Bank.refuse("Cheque " + no + " was not issued on account " + account.path("formattedAccount").asText());
    }

    private static boolean contains(JsonNode list, String no) {
        for (JsonNode item : list) {
            if (item.asText().equals(no)) return true;
        }
        return false;
    }

    private static String newMobile(ObjectNode customer, String mobile) {
        if (!mobile.trim().matches("[6-9]\\d{9}")) throw Bank.refuse("Invalid mobile number");
        if (mobile.trim().equals(customer.path("mobile").asText())) {
            throw Bank.refuse("This is already your registered mobile number");
        }
        return mobile.trim();
    }

    /** A list under its op key; an empty one is left out, which the app reads as "none found". */
    private static StandInBank.Reply listed(JsonNode list, String key) {
        if (list.size() == 0) return StandInBank.Reply.ok("None found");
        return StandInBank.Reply.ok("Found " + list.size()).op(key, list);
    }

    /** The ATMs or branches of a city of the state. */
    private static StandInBank.Reply places(Bank bank, StandInBank.Request r, String where) {
        bank.loggedIn(r);
        boolean known = false;
        for (JsonNode city : bank.data.path("cities").path(r.p("STATECODE"))) {
            known |= city.path("code").asText().equals(r.p("CITYCODE"));
        }
        if (!known) throw Bank.refuse("Invalid state or city");
        return listed(bank.data.path(where).path(r.p("CITYCODE")), "citydetails");
    }
}
