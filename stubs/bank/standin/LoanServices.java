/*
 * The stand-in bank's loans: accounts, details, statements and instalment payments.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

final class LoanServices {
    /** The first payment request carries this in place of an OTP: send one. */
    static final String NO_OTP_YET = "strOTP";

    static void register(StandInBank server) {
        server.on("fetchLoanAcc", (bank, r) -> {
            ArrayNode list = StandInBank.JSON.createArrayNode();
            for (JsonNode loan : bank.loggedIn(r).path("loans")) {
                list.addObject()
                        .put("accountNumber", loan.path("accountNumber").asText())
                        .put("brCode", loan.path("brCode").asText())
                        .put("formattedAccount", loan.path("formattedAccount").asText());
            }
            return StandInBank.Reply.ok("Loan accounts").op("loanAccList", list);
        });
        server.on("getLoanAccDetails", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            ObjectNode loan = loan(customer, r.p("ACCOUNTNO"), r.p("BRANCHCODE"));
            ArrayNode details = StandInBank.JSON.createArrayNode();
            details.addObject()
                    .put("lbrCode", loan.path("brCode").asText())
                    .put("accountNo", loan.path("accountNumber").asText())
                    .put("sansactionDate", loan.path("sansactionDate").asText())
                    .put("totalSansactionLimit", loan.path("totalSansactionLimit").asText())
                    .put("instlAmt", loan.path("instlAmt").asText())
                    .put("expDate", loan.path("expDate").asText())
                    .put("accStatus", loan.path("accStatus").asText())
                    .put("customerno", customer.path("customerNo").asText())
                    .put("longName", customer.path("name").asText())
                    .put("balance", loan.path("balance").asText());
            return StandInBank.Reply.ok("Loan account details").op("detLoanAccList", details);
        });
        server.on("loanStatement", (bank, r) -> {
            ObjectNode loan = loan(bank.loggedIn(r), r.p("ACCOUNTNO"), r.p("BRANCHCODE"));
            return Bank.statementSent(r, "loan account " + loan.path("formattedAccount").asText(),
                    loan.path("statement"), "date", DateTimeFormatter.ISO_LOCAL_DATE, "transaction");
        });
        server.on("loanPayment", LoanServices::pay);
    }

    /**
     * Pays an instalment from a savings account. The first call (OTP "strOTP") checks the TPIN
     * and sends an OTP to the payer's mobile; the second, with that OTP, moves the money.
     */
    private static StandInBank.Reply pay(Bank bank, StandInBank.Request r) {
        ObjectNode customer = bank.loggedIn(r);
        ObjectNode account = bank.account(customer, r.p("ACCOUNTNO"));
        ObjectNode loan = loan(customer, r.p("BENACCNUMBER"), r.p("BENBR"));
        BigDecimal amount = Bank.amount(r.p("AMOUNT"));
        BigDecimal outstanding = new BigDecimal(loan.path("balance").asText());
        if (amount.compareTo(outstanding) > 0) throw Bank.refuse("Amount exceeds the loan's outstanding balance");
        bank.checkPaymentTpin(customer, r.p("TPIN"));
        String mobile = customer.path("mobile").asText();
        if (r.p("OTP").equals(NO_OTP_YET)) {
            bank.sendOtp(mobile);
            String message = "An OTP has been sent to your registered mobile number ending "
                    + mobile.substring(mobile.length() - 4) + ", please enter it to pay the instalment";
            return StandInBank.Reply.fail(message).op("fundStatus", Bank.fundStatus(message, true));
        }
        bank.checkOtp(mobile, r.p("OTP"));
        String remark = r.p("REMARK").trim().isEmpty() ? "" : " " + r.p("REMARK").trim();
        bank.debit(account, amount, "LOAN REPAYMENT " + loan.path("formattedAccount").asText() + remark);
        loan.put("balance", Bank.money(outstanding.subtract(amount)));
        ((ArrayNode) loan.withArray("statement")).addObject()
                .put("date", LocalDate.now().toString())
                .put("narrative", "INSTALMENT FROM " + account.path("formattedAccount").asText())
                .put("drcr", "CR")
                .put("amount", Bank.money(amount));
        return StandInBank.Reply.ok("Loan instalment of Rs." + Bank.money(amount) + " paid")
                .op("rrn", bank.rrn()).op("date", Bank.now());
    }

    /** The customer's loan by account number and branch. */
    private static ObjectNode loan(ObjectNode customer, String accountNumber, String brCode) {
        for (JsonNode loan : customer.path("loans")) {
            if (loan.path("accountNumber").asText().equals(accountNumber) && loan.path("brCode").asText().equals(brCode)) {
                return (ObjectNode) loan;
            }
        }
        throw Bank.refuse("Invalid loan account");
    }
}
