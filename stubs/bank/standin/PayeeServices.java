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
            if (r.p("BENACCNUMBER").isEmpty() && r.p("BENMOBNO").isEmpty()) {
                // The Aadhaar route: the app sends no Aadhaar here; addPayee checks it.
                return StandInBank.Reply.ok("No account or mobile number to verify; the Aadhaar number is verified when the payee is added");
            }
            ObjectNode beneficiary = beneficiary(bank, r.p("BENACCNUMBER"), r.p("BENIFSC"), r.p("BENMOBNO"), r.p("BENMMID"));
            if (beneficiary == null) throw Bank.refuse("Beneficiary not found, please check the details");
            return StandInBank.Reply.ok("Beneficiary : " + beneficiary.path("name").asText() + ", "
                    + beneficiary.path("bank").asText());
        });
        server.on("addPayee", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            bank.checkTpin(customer, r.p("TPIN"));
            String nickName = r.p("NICKNAME").trim();
            if (r.p("BENEFICIARYNAME").trim().isEmpty() || nickName.isEmpty()) {
                throw Bank.refuse("Payee name and nickname are required");
            }
            for (JsonNode payee : customer.path("payees")) {
                if (payee.path("nickName").asText().equalsIgnoreCase(nickName)) {
                    throw Bank.refuse("A payee with the nickname " + nickName + " is already registered");
                }
            }
            ObjectNode payee = StandInBank.JSON.createObjectNode()
                    .put("seq", Integer.toString(nextSeq(customer)))
                    .put("nickName", nickName)
                    .put("benName", r.p("BENEFICIARYNAME").trim());
            setRoutes(bank, payee, r);
            payee.put("benAdd", "").put("benEmail", "").put("benPhone", "").put("limit", PAYEE_LIMIT).put("status", "A");
            customer.withArray("payees").add(payee);
            return StandInBank.Reply.ok("Payee " + nickName + " added successfully");
        });
        server.on("modifyPayee", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            bank.checkTpin(customer, r.p("TPIN"));
            ObjectNode payee = (ObjectNode) customer.path("payees").get(payeeIndex(customer, r));
            ObjectNode before = payee.deepCopy();
            setRoutes(bank, payee, r);
            if (payee.equals(before)) throw Bank.refuse("The payee's details are unchanged");
            return StandInBank.Reply.ok("Payee " + payee.path("nickName").asText() + " modified successfully");
        });
        server.on("deletePayee", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            bank.checkTpin(customer, r.p("TPIN"));
            JsonNode payee = ((ArrayNode) customer.path("payees")).remove(payeeIndex(customer, r));
            return StandInBank.Reply.ok("Payee " + payee.path("nickName").asText() + " deleted successfully");
        });
    }

    static final String PAYEE_LIMIT = "100000";

    private static int nextSeq(ObjectNode customer) {
        int seq = 0;
        for (JsonNode payee : customer.path("payees")) seq = Math.max(seq, payee.path("seq").asInt());
        return seq + 1;
    }

    /** The customer's payee that the request names by its name and nickname (which can't be edited). */
    private static int payeeIndex(ObjectNode customer, StandInBank.Request r) {
        JsonNode payees = customer.path("payees");
        for (int i = 0; i < payees.size(); i++) {
            if (payees.get(i).path("nickName").asText().equalsIgnoreCase(r.p("NICKNAME").trim())
                    && payees.get(i).path("benName").asText().equals(r.p("BENEFICIARYNAME").trim())) return i;
        }
        throw Bank.refuse("Payee not found");
    }

    /**
     * Sets the payee's routes from the request: account + IFSC, mobile + MMID and Aadhaar, each
     * empty or known to the bank, at least one of them; the bank and branch come from the first.
     */
    private static void setRoutes(Bank bank, ObjectNode payee, StandInBank.Request r) {
        String accno = r.p("BENACCNUMBER").trim();
        String ifsc = r.p("BENIFSC").trim().toUpperCase();
        String mobile = r.p("BENMOBNO").trim();
        String mmid = r.p("BENMMID").trim();
        String aadhaar = r.p("ADHARNO").trim();
        if (accno.isEmpty() && mobile.isEmpty() && aadhaar.isEmpty()) {
            throw Bank.refuse("Enter an account number and IFSC, a mobile number and MMID, or an Aadhaar number");
        }
        ObjectNode byAccount = accno.isEmpty() ? null : beneficiary(bank, accno, ifsc, "", "");
        ObjectNode byMobile = mobile.isEmpty() ? null : beneficiary(bank, "", "", mobile, mmid);
        if ((!accno.isEmpty() && byAccount == null) || (!mobile.isEmpty() && byMobile == null)) {
            throw Bank.refuse("Beneficiary not found, please check the details");
        }
        ObjectNode byAadhaar = aadhaar.isEmpty() ? null : aadhaarHolder(bank, aadhaar);
        if (!aadhaar.isEmpty() && byAadhaar == null) throw Bank.refuse("No bank account is linked to this Aadhaar number");
        ObjectNode known = byAccount != null ? byAccount : byMobile != null ? byMobile : byAadhaar;
        String branchCode = known.path("ifsc").asText().replaceFirst("^" + bank.data.path("ifscPrefix").asText(), "");
        payee.put("accno", accno).put("benIFSC", accno.isEmpty() ? "" : ifsc)
                .put("benmobno", mobile).put("benmmid", mobile.isEmpty() ? "" : mmid)
                .put("aadharCardNo", aadhaar).put("benBank", known.path("bank").asText())
                .put("benBranch", bank.data.path("branches").path(branchCode).asText(""));
    }

    /** The holder of the account linked to an Aadhaar number, at this bank or another: {name, bank, ifsc}; or null. */
    static ObjectNode aadhaarHolder(Bank bank, String aadhaar) {
        for (JsonNode customer : bank.data.path("customers")) {
            if (customer.path("aadhaar").asText().equals(aadhaar)) {
                return StandInBank.JSON.createObjectNode().put("name", customer.path("name").asText()).put("bank", "IMPS BANK")
                        .put("ifsc", bank.ifsc(customer.path("accounts").path(0).path("brachCode").asText()));
            }
        }
        for (JsonNode other : bank.data.path("otherBankAccounts")) {
            if (other.path("aadhaar").asText().equals(aadhaar)) return (ObjectNode) other;
        }
        return null;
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
