// Stand-in for Mojang's authlib (the host's sign-in library): the answer to a profile lookup.
package com.mojang.authlib.yggdrasil;

import com.mojang.authlib.GameProfile;

public record ProfileResult(GameProfile profile) {
}
