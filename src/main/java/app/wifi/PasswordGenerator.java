/*
 * Builds random passwords from the base-36 digits of four random 128-bit numbers. The string is
 * either uppercased or split into mixed-case groups joined by hyphens or underscores, then cut to
 * the requested length.
 */
package app.wifi;

import java.math.BigInteger;
import java.security.SecureRandom;

public class PasswordGenerator {
    public static final SecureRandom random = new SecureRandom();

    public static String generate(int wordLen, int separate) {
        String word = "";
        try {
            // Each 128-bit value prints as at most 25 base-36 characters, so the joined word is at
            // most 100 characters long.
            word = new BigInteger(128, random).toString(36) + new BigInteger(128, random).toString(36) + new BigInteger(128, random).toString(36) + new BigInteger(128, random).toString(36);
            return separate == 1 ? PasswordGenerator.formatGroups(word).substring(0, wordLen) : word.substring(0, wordLen).toUpperCase();
        } catch (ArithmeticException ignored) { }

        return word;
    }

    public static String formatGroups(String input) {
        // The first group holds 4 to 11 characters; each separator takes the place of one input
        // character, so later groups hold 1 to 8.
        int groupLimit = random.nextInt(8) + 4;
        StringBuilder formatted = new StringBuilder();
        int current = 0;

        for (int i = 0; i < input.length(); i++) {
            if (groupLimit == current) {
                char randomSymbol = "-_".charAt(random.nextInt(2));
                formatted.append(randomSymbol);

                current = 0;
                groupLimit = random.nextInt(8) + 2;
            } else {
                // Case depends on the position in the input, not in the output: even indexes are
                // uppercased and odd ones are kept as printed.
                formatted.append(((i % 2) == 0) ? String.valueOf(input.charAt(i)).toUpperCase() : (input.charAt(i)));
            }

            current++;
        }

        return formatted.toString();
    }
}
