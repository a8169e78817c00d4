/*
 * The stand-in bank's fund transfers (IMPS to mobile or account, NEFT/RTGS) and MMIDs.
 */
package standin;

final class TransferServices {

    static void register(StandInBank server) {
    }
}
