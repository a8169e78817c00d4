/*
 * The stand-in bank's billers, bills, recharges and bill payments.
 * "billers" in the data file holds each biller exactly as the app's Biller model reads it;
 * "bills" holds the bills due to the billers without part payment, by consumer number (and the
 * biller group and unit where the biller asks for them).
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;

final class BillServices {
    static final String BANK_CODE = "YCI";

    static void register(StandInBank server) {
        server.on("getBillers", (bank, r) -> {
            bank.loggedIn(r);
            checkBankCode(r);
            ArrayNode list = StandInBank.JSON.createArrayNode();
            for (JsonNode biller : bank.data.path("billers")) {
                JsonNode category = biller.path("category");
                if (category.path("catCode").asText().equals(r.p("CATCODE"))
                        && category.path("activeYn").asText().equalsIgnoreCase("Y")) {
                    list.add(biller);
                }
            }
            return StandInBank.Reply.ok("Billers").op("billerList", list);
        });
        server.on("billPay", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            ObjectNode account = bank.account(customer, r.p("ACCOUNTNO"));
            checkBankCode(r);
            JsonNode biller = biller(bank, r);
            String name = biller.path("formattedName").asText();
            // CONSUMERNO is the number alone, or "number|group|" and "number|unit|cycle" for the
            // billers that ask for more.
            String[] parts = r.p("CONSUMERNO").split("\\|", -1);
            String consumerNo = parts[0].trim();
            String group = parts.length > 1 ? parts[1].trim() : "";
            String unit = parts.length > 2 ? parts[2].trim() : "";
            if (consumerNo.isEmpty()) throw Bank.refuse("Please give the consumer number");
            if (biller.path("billergroup").asText().equalsIgnoreCase("Y") && group.isEmpty()) {
                throw Bank.refuse("Please give the biller group for " + name);
            }
            boolean partPay = biller.path("partialPay").asText().equalsIgnoreCase("Y");
            if (r.p("OPERATION").equals("validate")) {
                ObjectNode bill = dueBill(bank, biller, consumerNo, group, unit);
                return StandInBank.Reply.ok("Bill of consumer number " + consumerNo + " due on "
                        + bill.path("dueDate").asText()).op("eamount", bill.path("amount").asText());
            }
            if (!r.p("OPERATION").equals("payment")) throw Bank.refuse("Unknown operation " + r.p("OPERATION"));
            bank.checkTpin(customer, r.p("TPIN"));
            BigDecimal amount = Bank.amount(r.p("AMOUNT"));
            ObjectNode bill = null;
            if (partPay) {
                BigDecimal max = biller.path("maxBillAmount").decimalValue();
                if (amount.compareTo(max) > 0) {
                    throw Bank.refuse("The amount is above Rs. " + Bank.money(max) + ", the most " + name + " takes");
                }
            } else {
                bill = dueBill(bank, biller, consumerNo, group, unit);
                if (amount.compareTo(new BigDecimal(bill.path("amount").asText())) != 0) {
                    throw Bank.refuse("The amount differs from the bill of Rs. " + bill.path("amount").asText());
                }
            }
            bank.debit(account, amount, "BILLPAY " + name.toUpperCase() + " " + consumerNo);
            String rrn = bank.rrn();
            if (bill != null) {
                bill.put("paid", true);
                bill.put("rrn", rrn);
            }
            return StandInBank.Reply.ok("Rs. " + Bank.money(amount) + " paid to " + name + " for " + consumerNo
                    + ". Reference number " + rrn);
        });
    }

    private static void checkBankCode(StandInBank.Request r) {
        if (!r.p("BANKCODE").equals(BANK_CODE)) throw Bank.refuse("Unknown bank code " + r.p("BANKCODE"));
    }

    /** The biller the request names by OPERATOR within its CATCODE, of the BILLERTYPE sent. */
    private static JsonNode biller(Bank bank, StandInBank.Request r) {
        for (JsonNode biller : bank.data.path("billers")) {
            if (biller.path("operatorName").asText().equals(r.p("OPERATOR"))
                    && biller.path("category").path("catCode").asText().equals(r.p("CATCODE"))) {
                if (!biller.path("billertype").asText().equals(r.p("BILLERTYPE"))) {
                    throw Bank.refuse("Biller type " + r.p("BILLERTYPE") + " does not match the operator");
                }
                return biller;
            }
        }
        throw Bank.refuse("Unknown operator");
    }

    /** The unpaid bill of the consumer with that biller. */
    private static ObjectNode dueBill(Bank bank, JsonNode biller, String consumerNo, String group, String unit) {
        for (JsonNode bill : bank.data.path("bills")) {
            if (bill.path("operator").asText().equals(biller.path("operatorName").asText())
                    && bill.path("consumerNo").asText().equals(consumerNo)
                    && bill.path("group").asText().equalsIgnoreCase(group)
                    && bill.path("unit").asText().equalsIgnoreCase(unit)) {
                if (bill.path("paid").asBoolean()) throw Bank.refuse("No bill is due for consumer number " + consumerNo);
                return (ObjectNode) bill;
            }
        }
        throw Bank.refuse("No bill found for consumer number " + consumerNo
                + (group.isEmpty() ? "" : " in group " + group));
    }
}
