/*
 * The stand-in bank's payees: the lists, the beneficiary check, add, modify and delete.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class PayeeServices {

    static void register(StandInBank server) {
        server.on("getPayeeList", (bank, r) -> payees(bank.loggedIn(r), false));
        server.on("getNeftPayeeList", (bank, r) -> payees(bank.loggedIn(r), true));
        server.on("validateBen", (bank, r) -> {
            bank.loggedIn(r);
            ObjectNode beneficiary = beneficiary(bank, r.p("BENACCNUMBER"), r.p("BENIFSC"), r.p("BENMOBNO"), r.p("BENMMID"));
            if (beneficiary == null) throw Bank.refuse("Beneficiary not found, please check the details");
            return StandInBank.Reply.ok("Beneficiary : " + beneficiary.path("name").asText() + ", "
                    + beneficiary.path("bank").asText());
        });
    }

    private static StandInBank.Reply payees(ObjectNode customer, boolean withAccountOnly) {
        ArrayNode list = StandInBank.JSON.createArrayNode();
        for (JsonNode payee : customer.path("payees")) {
            if (!withAccountOnly || !payee.path("accno").asText().isEmpty()) list.add(payee);
        }
        if (list.size() == 0) throw Bank.refuse("No payee is registered");
        return StandInBank.Reply.ok("Payees").op("payeeList", list);
    }

    /**
     * The beneficiary known by account and IFSC, or else by mobile and MMID, at this bank or at
     * another one: {name, bank, accno, ifsc, mobile, mmid}; null when unknown.
     */
    static ObjectNode beneficiary(Bank bank, String accno, String ifsc, String mobile, String mmid) {
        for (JsonNode customer : bank.data.path("customers")) {
            for (JsonNode account : customer.path("accounts")) {
                String ownIfsc = bank.ifsc(account.path("brachCode").asText());
                boolean byAccount = !accno.isEmpty() && account.path("accCode").asText().equals(accno)
                        && ownIfsc.equalsIgnoreCase(ifsc);
                boolean byMobile = !mobile.isEmpty() && customer.path("mobile").asText().equals(mobile)
                        && account.path("mmid").asText().equals(mmid);
                if (byAccount || byMobile) {
                    return StandInBank.JSON.createObjectNode().put("name", customer.path("name").asText())
                            .put("bank", "IMPS BANK").put("accno", account.path("accCode").asText())
                            .put("ifsc", ownIfsc).put("mobile", customer.path("mobile").asText())
                            .put("mmid", account.path("mmid").asText());
                }
            }
        }
        for (JsonNode other : bank.data.path("otherBankAccounts")) {
            boolean byAccount = !accno.isEmpty() && other.path("accno").asText().equals(accno)
                    && other.path("ifsc").asText().equalsIgnoreCase(ifsc);
            boolean byMobile = !mobile.isEmpty() && other.path("mobile").asText().equals(mobile)
                    && other.path("mmid").asText().equals(mmid);
            if (byAccount || byMobile) return (ObjectNode) other;
        }
        return null;
    }
}
