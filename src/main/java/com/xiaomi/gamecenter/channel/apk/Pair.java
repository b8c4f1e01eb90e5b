/*
 * Immutable holder of two untyped values with value-based equality and hashing. ApkChannel gets
 * one from ZipChannelUtils.readChannelInfo and casts its halves to ByteBuffer and Long.
 */
package com.xiaomi.gamecenter.channel.apk;

import com.naga.support.ConfigStringDecoder;

public final class Pair {

    private final Object first;
    private final Object second;

    private Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * The only way to build a Pair, since the constructor is private; either value may be null.
     */
    public static Pair of(Object first, Object second) {
        return new Pair(first, second);
    }

    public final Object getFirst() {
        return first;
    }

    public final Object getSecond() {
        return second;
    }

    /**
     * Equal only to a Pair of the exact same class whose two fields are each both null or equal by
     * their own equals.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Pair other = (Pair) obj;
        if (first == null) {
            if (other.first != null) {
                return false;
            }
        } else if (!first.equals(other.first)) {
            return false;
        }
        if (second == null) {
            if (other.second != null) {
                return false;
            }
        } else if (!second.equals(other.second)) {
            return false;
        }
        return true;
    }

    /**
     * Consistent with equals, since null fields count as 0; two null fields give 31 * (31 * 1 + 0)
     * + 0 = 961.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((first == null) ? 0 : first.hashCode());
        result = prime * result + ((second == null) ? 0 : second.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        // Joins both values with decoded separators; null fields print as "null".
        return new StringBuilder(ConfigStringDecoder.decode(""))
                .append(first)
                .append(ConfigStringDecoder.decode(""))
                .append(second).toString();
    }
}
