/*
 * Checks that a char list made from characters and one made from a text give the same mapped
 * elements in order.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CharListTest {
    @Test
    void textAndCharactersGiveSameLetters() {
        assertEquals(CharList.of('A', 'B').map(Character::toString), CharList.of("AB").map(Character::toString));
        assertEquals(List.of("I", "O"), CharList.of('I', 'O').map(Character::toString));
    }
}
