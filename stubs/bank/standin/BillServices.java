/*
 * The stand-in bank's billers, bills, recharges and bill payments.
 */
package standin;

final class BillServices {

    static void register(StandInBank server) {
    }
}
