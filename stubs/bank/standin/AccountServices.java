/*
 * The stand-in bank's account services for a logged-in customer: the account list, balances,
 * statements and the change of MPIN and TPIN.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

final class AccountServices {
    static final int MINI_STATEMENT_LINES = 10;

    static void register(StandInBank server) {
        server.on("fetchAccounts", (bank, r) ->
                StandInBank.Reply.ok("Accounts").op("accountList", bank.accountList(bank.loggedIn(r))));
        server.on("balanceEnq", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            ObjectNode account = bank.account(customer, r.p("ACCOUNTNO"));
            ObjectNode info = StandInBank.JSON.createObjectNode()
                    .put("accName", customer.path("name").asText())
                    .put("accClearBalance", account.path("balance").asText())
                    .put("accActualBalance", account.path("balance").asText());
            return StandInBank.Reply.ok("Balance").op("balanceInfo", info);
        });
        server.on("miniStatement", (bank, r) -> {
            ObjectNode account = bank.account(bank.loggedIn(r), r.p("ACCOUNTNO"));
            ArrayNode lines = StandInBank.JSON.createArrayNode();
            JsonNode statement = account.path("statement");
            for (int i = statement.size() - 1; i >= 0 && lines.size() < MINI_STATEMENT_LINES; i--) {
                JsonNode line = statement.get(i);
                lines.addObject()
                        .put("transDate", LocalDate.parse(line.path("date").asText()).format(Bank.DAY))
                        .put("transNarrative", line.path("narrative").asText())
                        .put("transDRCR", line.path("drcr").asText())
                        .put("transAmount", line.path("amount").asText());
            }
            StandInBank.Reply reply = StandInBank.Reply.ok("Mini statement");
            return lines.size() == 0 ? reply : reply.op("statement", lines);
        });
        server.on("casaStatement", (bank, r) -> {
            ObjectNode account = bank.account(bank.loggedIn(r), r.p("ACCOUNTNO"));
            return Bank.statementSent(r, "account " + account.path("formattedAccount").asText(),
                    account.path("statement"), "date", DateTimeFormatter.ISO_LOCAL_DATE, "transaction");
        });
        server.on("changeMpin", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            if (!customer.path("mpin").asText().equals(r.p("MPIN"))) throw Bank.refuse("Wrong MPIN entered");
            newPin(customer, "mpin", r.p("NEWMPIN"));
            customer.remove("sessionId");
            return StandInBank.Reply.ok("MPIN changed successfully, please log in with the new MPIN");
        });
        server.on("changeTpin", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            bank.checkTpin(customer, r.p("TPIN"));
            newPin(customer, "tpin", r.p("NEWTPIN"));
            return StandInBank.Reply.ok("TPIN changed successfully");
        });
    }

    private static void newPin(ObjectNode customer, String field, String pin) {
        if (!pin.matches("\\d{4,6}")) throw Bank.refuse("The new PIN must be 4 to 6 digits");
        if (pin.equals(customer.path(field).asText())) throw Bank.refuse("The new PIN must differ from the current one");
        customer.put(field, pin);
    }
}
