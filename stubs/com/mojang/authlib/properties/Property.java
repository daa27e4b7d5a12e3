// Stand-in for Mojang's authlib (the host's sign-in library): one profile property.
package com.mojang.authlib.properties;

public record Property(String name, String value) {
}
