/*
 * The stand-in bank's loans: accounts, details, statements and instalment payments.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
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
            DateTimeFormatter asSent = DateTimeFormatter.BASIC_ISO_DATE;
            LocalDate from = LocalDate.parse(r.p("FROMDATE"), asSent);
            LocalDate to = LocalDate.parse(r.p("TODATE"), asSent);
            if (from.isAfter(to)) throw Bank.refuse("From date is after to date");
            int count = 0;
            for (JsonNode line : loan.path("statement")) {
                LocalDate date = LocalDate.parse(line.path("date").asText());
                if (!date.isBefore(from) && !date.isAfter(to)) count++;
            }
            return StandInBank.Reply.ok("Statement of loan account " + loan.path("formattedAccount").asText()
                    + " from " + from.format(Bank.DAY) + " to " + to.format(Bank.DAY) + " holds " + count
                    + " transaction(s); it has been sent to your registered e-mail.");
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
        try {
            bank.checkTpin(customer, r.p("TPIN"));
        } catch (Bank.Refusal refusal) {
            // the screen reads a wrong TPIN and the lock only beside a fund status
            refusal.reply.op("fundStatus", fundStatus(message(refusal.reply), "N"));
            throw refusal;
        }
        String mobile = customer.path("mobile").asText();
        if (r.p("OTP").equals(NO_OTP_YET)) {
            bank.sendOtp(mobile);
            String message = "An OTP has been sent to your registered mobile number ending "
                    + mobile.substring(mobile.length() - 4) + ", please enter it to pay the instalment";
            return StandInBank.Reply.fail(message).op("fundStatus", fundStatus(message, "Y"));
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

    private static String message(StandInBank.Reply reply) {
        try {
            return StandInBank.JSON.readTree(reply.toJson()).path("errorMsg").asText();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The FundTxStatus the payment screens read when a payment stops short. */
    private static ObjectNode fundStatus(String message, String askOtp) {
        return StandInBank.JSON.createObjectNode()
                .put("smsAlert", askOtp)
                .put("message", message)
                .put("errorPresentYN", askOtp.equals("Y") ? "N" : "Y")
                .put("result", askOtp.equals("Y") ? "OTP" : "FAIL")
                .put("res", "")
                .put("invalidOTPpopupmsg", askOtp)
                .put("dailyLimit", "");
    }
}
