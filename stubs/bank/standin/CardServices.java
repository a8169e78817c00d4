/*
 * The stand-in bank's debit cards: the card list, block and unblock, and a new PIN.
 */
package standin;

final class CardServices {

    static void register(StandInBank server) {
    }
}
