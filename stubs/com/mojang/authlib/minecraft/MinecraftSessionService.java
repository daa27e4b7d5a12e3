// Stand-in for Mojang's authlib (the host's sign-in service, not rebuilt): looks up a signed
// profile by its id.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.yggdrasil.ProfileResult;

import java.util.UUID;

public interface MinecraftSessionService {
    ProfileResult fetchProfile(UUID profileId, boolean requireSecure);
}
