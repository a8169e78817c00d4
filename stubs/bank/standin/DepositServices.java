/*
 * The stand-in bank's deposits: types, accounts, receipts, statements, interest rates, schemes and new deposits.
 */
package standin;

final class DepositServices {

    static void register(StandInBank server) {
    }
}
