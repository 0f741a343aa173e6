/*
 * Orders dotted version strings by number, part by part.
 */
package com.zenletia.internal.sdk.base;

/**
 * A dotted version such as "2.1.0", compared number by number; a missing part counts as 0.
 */
public class Version implements Comparable<Version> {

    private final String value;

    public Version(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int compareTo(Version other) {
        // split takes a regex, hence the escaped dot. "2.10" against "2.9" compares 10 with 9, so
        // 2.10 is the higher one, which a plain string comparison would get the other way round.
        String[] mine = value.split("\\.");
        String[] theirs = other.value.split("\\.");
        for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
            // A part that is not a plain integer, such as "0-beta", makes parseInt throw
            // NumberFormatException. "2.1" against "2.1.0" pads the third part to 0 and compares
            // equal.
            int a = i < mine.length ? Integer.parseInt(mine[i]) : 0;
            int b = i < theirs.length ? Integer.parseInt(theirs[i]) : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return value;
    }
}
