// Stand-in for Mojang's authlib (the host's sign-in library): a player's id, name and signed
// properties such as "textures".
package com.mojang.authlib;

import com.mojang.authlib.properties.Property;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public record GameProfile(UUID id, String name, Map<String, Collection<Property>> properties) {
    public GameProfile(UUID id, String name) {
        this(id, name, new ConcurrentHashMap<>());
    }
}
