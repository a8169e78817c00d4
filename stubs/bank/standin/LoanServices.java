/*
 * The stand-in bank's loans: accounts, details, statements and instalment payments.
 */
package standin;

final class LoanServices {

    static void register(StandInBank server) {
    }
}
