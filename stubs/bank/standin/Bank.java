/*
 * The stand-in bank's books: customers, accounts, cards, payees, deposits, loans and the rest,
 * loaded from the data file into a JSON tree that the services read and change in place; plus the
 * OTPs "sent" by SMS and the rules every service shares (sessions, TPIN, moving money).
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class Bank {
    static final int MAX_WRONG_PINS = 3;
    /** Every menu bit the app's screens test: 0-6, 10-13, 20, 30-34, 40-43, 50-52, 60-67, 70-80. */
    static final String APP_MENU = menuMask(new int[][]{{0, 6}, {10, 13}, {20, 20}, {30, 34}, {40, 43},
            {50, 52}, {60, 67}, {70, 80}});
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private static final SecureRandom RANDOM = new SecureRandom();

    final ObjectNode data;
    /** The last OTP "sent" to each mobile number. */
    final Map<String, String> otps = new HashMap<>();
    private long nextRrn = 630000000001L;

    Bank(String dataFile) throws IOException {
        data = (ObjectNode) StandInBank.JSON.readTree(new File(dataFile));
    }

    /** Ends a service with a failure reply. */
    static final class Refusal extends RuntimeException {
        final StandInBank.Reply reply;

        Refusal(StandInBank.Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    static Refusal refuse(String message) {
        return new Refusal(StandInBank.Reply.fail(message));
    }

    ObjectNode customer(String customerNo) {
        for (JsonNode customer : data.path("customers")) {
            if (customer.path("customerNo").asText().equals(customerNo.trim())) return (ObjectNode) customer;
        }
        throw refuse("Invalid customer number");
    }

    /** The customer of a logged-in request: customer number, device and session must match. */
    ObjectNode loggedIn(StandInBank.Request request) {
        ObjectNode customer = customer(request.p("customerNo"));
        String session = customer.path("sessionId").asText("");
        if (session.isEmpty() || !session.equals(request.p("SESSIONFROMWS"))
                || !customer.path("deviceId").asText().equals(request.p("rDt"))) {
            throw refuse("Your session has expired, please log in again");
        }
        return customer;
    }

    ObjectNode account(ObjectNode customer, String accCode) {
        for (JsonNode account : customer.path("accounts")) {
            if (account.path("accCode").asText().equals(accCode)) return (ObjectNode) account;
        }
        throw refuse("Invalid account number");
    }

    /** An account of any customer of this bank, or null. */
    ObjectNode anyAccount(String accCode) {
        for (JsonNode customer : data.path("customers")) {
            for (JsonNode account : customer.path("accounts")) {
                if (account.path("accCode").asText().equals(accCode)) return (ObjectNode) account;
            }
        }
        return null;
    }

    /** The customer who holds an account of this bank, or null. */
    ObjectNode holder(ObjectNode account) {
        for (JsonNode customer : data.path("customers")) {
            for (JsonNode held : customer.path("accounts")) {
                if (held == account) return (ObjectNode) customer;
            }
        }
        return null;
    }

    String ifsc(String branchCode) {
        return data.path("ifscPrefix").asText() + branchCode;
    }

    /** The accounts as the app's Account model reads them. */
    ArrayNode accountList(ObjectNode customer) {
        ArrayNode list = StandInBank.JSON.createArrayNode();
        for (JsonNode account : customer.path("accounts")) {
            list.addObject()
                    .put("mmid", account.path("mmid").asText())
                    .put("accCode", account.path("accCode").asText())
                    .put("mobNo", customer.path("mobile").asText())
                    .put("formattedAccount", account.path("formattedAccount").asText())
                    .put("brachCode", account.path("brachCode").asText())
                    .put("name", customer.path("name").asText())
                    .put("custNo", customer.path("customerNo").asText());
        }
        return list;
    }

    /** Sends a new random 6-digit OTP to the mobile number. */
    void sendOtp(String mobile) {
        otps.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
    }

    /** Checks an OTP sent to the number; a right one is used up. */
    void checkOtp(String mobile, String otp) {
        String sent = otps.get(mobile);
        if (sent == null || !sent.equals(otp)) throw refuse("Wrong OTP entered");
        otps.remove(mobile);
    }

    /** Checks the TPIN; the third wrong one in a row locks mobile banking. */
    void checkTpin(ObjectNode customer, String tpin) {
        if (customer.path("mbLocked").asBoolean()) throw refuse(lockedMessage());
        if (customer.path("tpin").asText().equals(tpin)) {
            customer.put("wrongTpins", 0);
            return;
        }
        int wrong = customer.path("wrongTpins").asInt() + 1;
        customer.put("wrongTpins", wrong);
        if (wrong >= MAX_WRONG_PINS) {
            customer.put("mbLocked", true);
            throw refuse(lockedMessage());
        }
        throw refuse("Wrong TPIN entered, " + (MAX_WRONG_PINS - wrong) + " attempt(s) left");
    }

    /** checkTpin for the payment screens, which read a wrong TPIN and the lock only beside a fund status. */
    void checkPaymentTpin(ObjectNode customer, String tpin) {
        try {
            checkTpin(customer, tpin);
        } catch (Refusal refusal) {
            refusal.reply.op("fundStatus", fundStatus(refusal.reply.message(), false));
            throw refusal;
        }
    }

    /** The payment status as the app's FundTxStatus model reads it, asking for the OTP or refusing. */
    static ObjectNode fundStatus(String message, boolean otpWanted) {
        return StandInBank.JSON.createObjectNode().put("smsAlert", "N").put("message", message)
                .put("errorPresentYN", otpWanted ? "N" : "Y").put("result", otpWanted ? "OTP" : "FAIL")
                .put("res", otpWanted ? "01" : "91").put("invalidOTPpopupmsg", otpWanted ? "Y" : "N")
                .put("dailyLimit", "");
    }

    /**
     * The reply to a statement request: the lines of the period FROMDATE..TODATE (yyyyMMdd) are
     * counted by their date field, and the statement is "sent" by e-mail.
     */
    static StandInBank.Reply statementSent(StandInBank.Request r, String of, JsonNode lines, String dateField,
                                           DateTimeFormatter dates, String unit) {
        LocalDate from = LocalDate.parse(r.p("FROMDATE"), DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate to = LocalDate.parse(r.p("TODATE"), DateTimeFormatter.BASIC_ISO_DATE);
        if (from.isAfter(to)) throw refuse("From date is after to date");
        int count = 0;
        for (JsonNode line : lines) {
            LocalDate date = LocalDate.parse(line.path(dateField).asText(), dates);
            if (!date.isBefore(from) && !date.isAfter(to)) count++;
        }
        return StandInBank.Reply.ok("Statement of " + of + " from " + from.format(DAY) + " to " + to.format(DAY)
                + " holds " + count + " " + unit + "(s); it has been sent to your registered e-mail.");
    }

    static String lockedMessage() {
        return "Mobile banking has locked after repeated wrong TPINs, please register again";
    }

    static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            if (amount.signum() > 0) return amount.setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException ignored) {
            // falls through to the refusal
        }
        throw refuse("Invalid amount");
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Takes money out of an account, writing its statement line. */
    void debit(ObjectNode account, BigDecimal amount, String narrative) {
        BigDecimal balance = new BigDecimal(account.path("balance").asText());
        if (balance.compareTo(amount) < 0) throw refuse("Insufficient balance");
        account.put("balance", money(balance.subtract(amount)));
        addLine(account, "DR", amount, narrative);
    }

    /** Puts money into an account, writing its statement line. */
    void credit(ObjectNode account, BigDecimal amount, String narrative) {
        account.put("balance", money(new BigDecimal(account.path("balance").asText()).add(amount)));
        addLine(account, "CR", amount, narrative);
    }

    private static void addLine(ObjectNode account, String drcr, BigDecimal amount, String narrative) {
        ((ArrayNode) account.withArray("statement")).addObject()
                .put("date", LocalDate.now().toString())
                .put("narrative", narrative)
                .put("drcr", drcr)
                .put("amount", money(amount));
    }

    /** A new unique transaction reference. */
    String rrn() {
        return Long.toString(nextRrn++);
    }

    static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
    }

    private static String menuMask(int[][] ranges) {
        StringBuilder bits = new StringBuilder("0".repeat(128));
        for (int[] range : ranges) {
            for (int bit = range[0]; bit <= range[1]; bit++) bits.setCharAt(bit, '1');
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 128; i += 4) {
            hex.append(Integer.toHexString(Integer.parseInt(bits.substring(i, i + 4), 2)).toUpperCase());
        }
        return hex.toString();
    }
}
