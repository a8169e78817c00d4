/*
 * The stand-in bank's service requests: cheque books, cheque status, stop cheque, contact details, ATM and branch locator.
 */
package standin;

final class ServiceRequests {

    static void register(StandInBank server) {
    }
}
