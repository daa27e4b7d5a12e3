// Stand-in for Mojang's authlib (the host): reads a UUID written with or without dashes.
package com.mojang.util;

import java.util.UUID;

public final class UndashedUuid {
    private UndashedUuid() {}

    public static UUID fromStringLenient(String string) {
        String hex = string.replace("-", "");
        if (hex.length() != 32) {
            throw new IllegalArgumentException("Invalid UUID string: " + string);
        }
        return new UUID(Long.parseUnsignedLong(hex.substring(0, 16), 16), Long.parseUnsignedLong(hex.substring(16), 16));
    }
}
