/*
 * The stand-in bank's deposits: types, accounts, receipts, statements, interest rates, schemes and new deposits.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

final class DepositServices {
    /** Receipt dates as the data file and the app's details screen show them. */
    static final DateTimeFormatter RECEIPT_DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    static void register(StandInBank server) {
        // The app reads the types and the schemes under these spellings.
        server.on("getDepositTypes", (bank, r) -> {
            bank.loggedIn(r);
            return StandInBank.Reply.ok("Deposit types").op("dipositTypes", bank.data.path("depositTypes"));
        });
        server.on("fetchDepositAcc", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            String type = type(bank, r.p("DEPOSITTYPE"));
            ArrayNode list = StandInBank.JSON.createArrayNode();
            for (JsonNode deposit : customer.path("deposits")) {
                if (deposit.path("tdType").asText().equals(type)) {
                    list.addObject().put("accountNumber", deposit.path("accountNumber").asText())
                            .put("brCode", deposit.path("brCode").asText())
                            .put("formattedAccount", deposit.path("formattedAccount").asText());
                }
            }
            return StandInBank.Reply.ok("Deposit accounts").op("depositAcc", list);
        });
        server.on("getDepositReceipts", (bank, r) -> {
            ObjectNode deposit = deposit(bank.loggedIn(r), r.p("ACCOUNTNO"), r.p("BRANCHCODE"));
            ArrayNode receipts = StandInBank.JSON.createArrayNode();
            String today = LocalDate.now().format(RECEIPT_DAY);
            for (JsonNode receipt : deposit.path("receipts")) {
                receipts.add(((ObjectNode) receipt.deepCopy()).put("asOfDate", today));
            }
            return StandInBank.Reply.ok("Deposit receipts").op("depositReceipts", receipts);
        });
        server.on("depositStatement", (bank, r) -> {
            ObjectNode deposit = deposit(bank.loggedIn(r), r.p("ACCOUNTNO"), r.p("BRANCHCODE"));
            return Bank.statementSent(r, "deposit account " + deposit.path("formattedAccount").asText(),
                    deposit.path("receipts"), "dateOfReceipt", RECEIPT_DAY, "receipt");
        });
        server.on("getDepositIntRate", (bank, r) -> {
            bank.loggedIn(r);
            JsonNode rates = bank.data.path("interestRates").path(type(bank, r.p("DEPOSITTYPE")));
            if (rates.size() == 0) throw Bank.refuse("No interest rates are set for this deposit type");
            return StandInBank.Reply.ok("Interest rates").op("intRatesList", rates);
        });
        server.on("getDepositScheme", (bank, r) -> {
            bank.loggedIn(r);
            ArrayNode schemes = StandInBank.JSON.createArrayNode();
            for (JsonNode ofType : bank.data.path("depositSchemes")) schemes.addAll((ArrayNode) ofType);
            return StandInBank.Reply.ok("Deposit schemes").op("dipositSchemes", schemes);
        });
        server.on("openNewDeposit", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            JsonNode scheme = scheme(bank, r.p("DEPOSITSCHEMECODE"));
            ObjectNode account = bank.account(customer, r.p("ACCOUNTNO"));
            BigDecimal amount = Bank.amount(r.p("AMOUNT"));
            if (amount.compareTo(new BigDecimal(scheme.path("minAmount").asText())) < 0
                    || amount.compareTo(new BigDecimal(scheme.path("maxAmount").asText())) > 0) {
                throw Bank.refuse("Amount should be between " + scheme.path("minAmount").asText() + " and "
                        + scheme.path("maxAmount").asText());
            }
            int months = Integer.parseInt("0" + r.p("TENUREMONTHS").trim());
            int days = Integer.parseInt("0" + r.p("TENUREDAYS").trim());
            int tenure = months * 30 + days;
            if (tenure <= 0 || tenure < inDays(scheme, "min") || tenure > inDays(scheme, "max")) {
                throw Bank.refuse("Tenure should be between " + scheme.path("minTenure").asText() + " "
                        + scheme.path("minTenureType").asText() + " and " + scheme.path("maxTenure").asText() + " "
                        + scheme.path("maxTenureType").asText());
            }
            bank.checkTpin(customer, r.p("TPIN"));

            String type = scheme.path("productType").asText();
            String branch = account.path("brachCode").asText();
            String number = nextAccountNumber(bank, branch);
            String formatted = type + " " + branch + " " + number.substring(number.length() - 6);
            bank.debit(account, amount, "TO NEW " + type + " " + formatted);

            BigDecimal rate = rate(bank, type, months);
            BigDecimal interest = amount.multiply(rate).multiply(BigDecimal.valueOf(tenure))
                    .divide(BigDecimal.valueOf(100L * 360), 2, RoundingMode.HALF_UP);
            LocalDate today = LocalDate.now();
            String maturity = today.plusMonths(months).plusDays(days).format(RECEIPT_DAY);
            ObjectNode deposit = customer.withArray("deposits").addObject().put("tdType", type)
                    .put("accountNumber", number).put("brCode", branch).put("formattedAccount", formatted);
            String receiptNo = nextReceiptNo(bank, type);
            deposit.putArray("receipts").addObject().put("receiptNo", receiptNo)
                    .put("dateOfReceipt", today.format(RECEIPT_DAY))
                    .put("balance", amount.doubleValue())
                    .put("interestRate", rate.doubleValue())
                    .put("maturityAmt", amount.add(interest).doubleValue())
                    .put("maturityDate", maturity)
                    .put("lienAmount", 0.0);
            return StandInBank.Reply.ok("Deposit account " + formatted + " opened with receipt " + receiptNo
                    + " for " + Bank.money(amount) + " at " + rate.toPlainString() + "%, maturing on "
                    + maturity);
        });
    }

    private static String type(Bank bank, String tdType) {
        for (JsonNode type : bank.data.path("depositTypes")) {
            if (type.path("tdType").asText().equals(tdType)) return tdType;
        }
        throw Bank.refuse("Invalid deposit type");
    }

    private static ObjectNode deposit(ObjectNode customer, String accountNumber, String branch) {
        for (JsonNode deposit : customer.path("deposits")) {
            if (deposit.path("accountNumber").asText().equals(accountNumber)
                    && deposit.path("brCode").asText().equals(branch)) return (ObjectNode) deposit;
        }
        throw Bank.refuse("Invalid deposit account number");
    }

    private static JsonNode scheme(Bank bank, String code) {
        for (JsonNode ofType : bank.data.path("depositSchemes")) {
            for (JsonNode scheme : ofType) {
                if (scheme.path("code").asText().equals(code)) return scheme;
            }
        }
        throw Bank.refuse("Invalid deposit scheme");
    }

    /** The scheme's min or max tenure in days: unit by first letter, M(onths) 30 days, Y(ears) 365. */
    private static int inDays(JsonNode scheme, String end) {
        int tenure = Integer.parseInt(scheme.path(end + "Tenure").asText());
        String unit = scheme.path(end + "TenureType").asText().toUpperCase();
        return unit.startsWith("M") ? tenure * 30 : unit.startsWith("Y") ? tenure * 365 : tenure;
    }

    /** The type's rate for the longest period the tenure reaches (the shortest period's when none). */
    private static BigDecimal rate(Bank bank, String type, int months) {
        BigDecimal rate = null;
        int reached = -1;
        for (JsonNode slab : bank.data.path("interestRates").path(type)) {
            int slabMonths = slab.path("month").asInt();
            if (rate == null || (slabMonths <= months && slabMonths > reached)) {
                rate = new BigDecimal(slab.path("interestRate").asText());
                if (slabMonths <= months) reached = slabMonths;
            }
        }
        if (rate == null) throw Bank.refuse("No interest rate is set for this deposit type");
        return rate;
    }

    /** The branch's next deposit number of any type, e.g. 001130000102 after 001130000101. */
    private static String nextAccountNumber(Bank bank, String branch) {
        long last = -1;
        for (JsonNode customer : bank.data.path("customers")) {
            for (JsonNode deposit : customer.path("deposits")) {
                if (deposit.path("brCode").asText().equals(branch)) {
                    last = Math.max(last, Long.parseLong(deposit.path("accountNumber").asText()));
                }
            }
        }
        return last < 0 ? branch + "90000101" : String.format("%0" + (branch.length() + 8) + "d", last + 1);
    }

    /** The type's next receipt number, e.g. FD-1003 after FD-1002. */
    private static String nextReceiptNo(Bank bank, String type) {
        int last = 1000;
        for (JsonNode customer : bank.data.path("customers")) {
            for (JsonNode deposit : customer.path("deposits")) {
                for (JsonNode receipt : deposit.path("receipts")) {
                    String no = receipt.path("receiptNo").asText();
                    if (no.startsWith(type + "-")) last = Math.max(last, Integer.parseInt(no.substring(type.length() + 1)));
                }
            }
        }
        return type + "-" + (last + 1);
    }
}
