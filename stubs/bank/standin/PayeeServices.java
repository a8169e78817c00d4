/*
 * The stand-in bank's payees: the lists, the beneficiary check, add, modify and delete.
 */
package standin;

final class PayeeServices {

    static void register(StandInBank server) {
    }
}
