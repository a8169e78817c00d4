/*
 * The stand-in bank's fund transfers (IMPS to mobile or account, NEFT/RTGS) and MMIDs.
 *
 * A transfer takes two calls. The first (OTP "strOTP") checks the session, the source account,
 * the amount, the TPIN and the beneficiary, then sends an OTP to the payer's registered mobile and
 * keeps the transfer waiting for it: IMPS answers status false with fundStatus.invalidOTPpopupmsg
 * "Y", NEFT/RTGS answers status true. The second call carries the OTP; it must be the one sent for
 * that same transfer, and then the money moves (a statement line on each account of this bank)
 * and the reply holds the rrn and date of the receipt. A wrong TPIN, or the lock after the third
 * in a row, comes with fundStatus, where the confirm screens look for it.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;

final class TransferServices {
    static final String NO_OTP = "strOTP";
    static final BigDecimal RTGS_MINIMUM = new BigDecimal("200000");

    static void register(StandInBank server) {
        server.on("p2pFundTransfer", (bank, r) -> imps(bank, r, true));
        server.on("p2aFundTransfer", (bank, r) -> imps(bank, r, false));
        server.on("rtgsneft", TransferServices::neftRtgs);
        server.on("genMMID", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            bank.checkTpin(customer, r.p("TPIN"));
            ObjectNode account = bank.account(customer, r.p("ACCOUNTNO"));
            if (!account.path("mmid").asText().isEmpty()) {
                throw Bank.refuse("MMID " + account.path("mmid").asText() + " is already active for this account");
            }
            int serial = bank.data.path("mmidSerial").asInt(100) + 1;
            bank.data.put("mmidSerial", serial);
            String mmid = "9" + account.path("brachCode").asText().substring(1) + String.format("%03d", serial);
            account.put("mmid", mmid);
            return StandInBank.Reply.ok("MMID " + mmid + " generated for account "
                    + account.path("formattedAccount").asText());
        });
        server.on("cancelMMID", (bank, r) -> {
            ObjectNode customer = bank.loggedIn(r);
            for (JsonNode account : customer.path("accounts")) {
                if (!r.p("MMID").isEmpty() && account.path("mmid").asText().equals(r.p("MMID"))) {
                    ((ObjectNode) account).put("mmid", "");
                    return StandInBank.Reply.ok("MMID " + r.p("MMID") + " of account "
                            + account.path("formattedAccount").asText() + " cancelled successfully");
                }
            }
            throw Bank.refuse("No active MMID " + r.p("MMID") + " on your accounts");
        });
    }

    private static StandInBank.Reply imps(Bank bank, StandInBank.Request r, boolean toMobile) {
        ObjectNode customer = bank.loggedIn(r);
        ObjectNode from = bank.account(customer, r.p("ACCOUNTNO"));
        BigDecimal amount = Bank.amount(r.p("AMOUNT"));
        bank.checkPaymentTpin(customer, r.p("TPIN"));
        ObjectNode beneficiary = toMobile
                ? (r.p("BENMMID").isEmpty() ? null : PayeeServices.beneficiary(bank, "", "", r.p("BENMOBNO"), r.p("BENMMID")))
                : PayeeServices.beneficiary(bank, r.p("BENACCNUMBER"), r.p("BENIFSC"), "", "");
        if (beneficiary == null) throw Bank.refuse("Beneficiary not found, please check the details");
        String waiting = r.service + "|" + r.p("ACCOUNTNO") + "|" + r.p("BENMOBNO") + "|" + r.p("BENMMID")
                + "|" + r.p("BENACCNUMBER") + "|" + r.p("BENIFSC") + "|" + amount;
        if (r.p("OTP").equals(NO_OTP)) {
            String message = otpSent(bank, customer, waiting);
            return StandInBank.Reply.fail(message).op("fundStatus", Bank.fundStatus(message, true));
        }
        checkOtp(bank, customer, waiting, r.p("OTP"));
        return moveMoney(bank, customer, from, beneficiary, amount, toMobile ? "IMPS P2P" : "IMPS P2A");
    }

    private static StandInBank.Reply neftRtgs(Bank bank, StandInBank.Request r) {
        ObjectNode customer = bank.loggedIn(r);
        ObjectNode from = bank.account(customer, r.p("ACCOUNTNO"));
        BigDecimal amount = Bank.amount(r.p("AMOUNT"));
        String type = r.p("PType");
        if (!type.equals("NEFT") && !type.equals("RTGS")) throw Bank.refuse("Please select NEFT or RTGS");
        if (type.equals("RTGS") && amount.compareTo(RTGS_MINIMUM) < 0) {
            throw Bank.refuse("The minimum amount for RTGS is Rs. " + Bank.money(RTGS_MINIMUM));
        }
        bank.checkPaymentTpin(customer, r.p("TPIN"));
        ObjectNode beneficiary = PayeeServices.beneficiary(bank, r.p("BENACCNUMBER"), r.p("BENIFSC"), "", "");
        if (beneficiary == null) throw Bank.refuse("Beneficiary not found, please check the details");
        String waiting = r.service + "|" + type + "|" + r.p("ACCOUNTNO") + "|" + r.p("BENACCNUMBER") + "|"
                + r.p("BENIFSC") + "|" + amount;
        if (r.p("OTP").equals(NO_OTP)) return StandInBank.Reply.ok(otpSent(bank, customer, waiting));
        checkOtp(bank, customer, waiting, r.p("OTP"));
        return moveMoney(bank, customer, from, beneficiary, amount, type);
    }

    private static String otpSent(Bank bank, ObjectNode customer, String waiting) {
        String mobile = customer.path("mobile").asText();
        bank.sendOtp(mobile);
        customer.put("transferAwaitingOtp", waiting);
        return "An OTP has been sent to your registered mobile number XXXXXX" + mobile.substring(mobile.length() - 4)
                + ", please enter it to complete the transfer";
    }

    private static void checkOtp(Bank bank, ObjectNode customer, String waiting, String otp) {
        if (!customer.path("transferAwaitingOtp").asText().equals(waiting)) {
            throw Bank.refuse("No transfer is awaiting this OTP, please start again");
        }
        bank.checkOtp(customer.path("mobile").asText(), otp);
        customer.remove("transferAwaitingOtp");
    }

    private static StandInBank.Reply moveMoney(Bank bank, ObjectNode customer, ObjectNode from, ObjectNode beneficiary,
                                               BigDecimal amount, String kind) {
        ObjectNode to = bank.anyAccount(beneficiary.path("accno").asText());
        if (to == from) throw Bank.refuse("The beneficiary account is the account being debited");
        String rrn = bank.rrn();
        bank.debit(from, amount, kind + "/" + rrn + "/" + beneficiary.path("name").asText());
        if (to != null) bank.credit(to, amount, kind + "/" + rrn + "/" + customer.path("name").asText());
        return StandInBank.Reply.ok("Transaction successful, Rs. " + Bank.money(amount) + " sent to "
                + beneficiary.path("name").asText()).op("rrn", rrn).op("date", Bank.now());
    }
}
