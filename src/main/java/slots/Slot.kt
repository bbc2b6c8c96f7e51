/*
 * Declares an empty class with no fields or methods; instances compare by identity.
 */
package slots

class Slot
