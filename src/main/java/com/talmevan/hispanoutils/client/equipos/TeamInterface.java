/*
 * Shows a list of teammates as cards stacked at the top right of the screen, each with a skin head
 * and a name drawn white when the name is in the connection's player list and grey when it is not.
 * Outside callers fill the member list and name through the public update methods, and render
 * draws it each frame, rebuilding the list of other members at most every 20 ticks. Skin textures
 * come from a three-thread pool and are kept per name. Names that no loaded list knows are queued
 * to a ProfileProducer thread, which looks up a UUID over HTTP and then a full profile, and stores
 * it in the shared profile map. That thread only runs after activateHUD has started it.
 */
package com.talmevan.hispanoutils.client.equipos;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.yggdrasil.ProfileResult;
import com.mojang.util.UndashedUuid;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_8685;

@Environment(EnvType.CLIENT)
public class TeamInterface {
    /**
     * The one shared instance, which ProfileProducer also uses to reach cachedTextures and
     * queuedUsernames.
     */
    public static final TeamInterface INSTANCE = new TeamInterface();
    
    /**
     * Copy-on-write, so the render loop iterates a snapshot while other threads add, remove or
     * clear names.
     */
    private final CopyOnWriteArrayList<String> teamMembers = new CopyOnWriteArrayList<>();
    private volatile String currentTeamName = "";
    private volatile int teamSize = 0;
    private volatile boolean showInterface = false;
    
    /**
     * Profiles by colour-stripped name. An entry may hold a temporary offline-UUID profile until
     * ProfileProducer puts the fetched one in its place.
     */
    private final ConcurrentHashMap<String, GameProfile> cachedProfiles = new ConcurrentHashMap<>();
    /**
     * Skin textures by name. Only textures other than the default from class_1068.method_4649 are
     * stored, so a default result can be fetched again later.
     */
    private final ConcurrentHashMap<String, class_2960> cachedTextures = new ConcurrentHashMap<>();
    /**
     * Unbounded queue read by ProfileProducer, which blocks in take until a name arrives.
     */
    private final BlockingQueue<String> usernameLoadQueue = new LinkedBlockingQueue<>();
    /**
     * Marks names that have a pending skin prefetch or profile lookup. Both paths share it, and
     * putIfAbsent lets only the first caller start work for a name.
     */
    private final ConcurrentHashMap<String, Boolean> queuedUsernames = new ConcurrentHashMap<>();
    private ProfileProducer profileProducer;
    /**
     * Daemon threads, so pending skin fetches do not keep the JVM alive at exit.
     */
    private final ExecutorService skinFetchExecutor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "HispanoUtils-SkinFetch");
        t.setDaemon(true);
        return t;
    });
    /**
     * Connected flag per name, cleared each time render rebuilds the member list.
     */
    private final ConcurrentHashMap<String, Boolean> connectedCache = new ConcurrentHashMap<>();
    private volatile int lastCacheRefreshTick = -1;
    private static final int CACHE_REFRESH_INTERVAL = 20;
    /**
     * Names shown on the cards, with colour codes stripped and the local player left out. Rebuilt
     * by updateCachedMembers from render.
     */
    private List<String> cachedOtherMembers = new ArrayList<>();
    private int lastMembersUpdateTick = -1;
    private class_310 cachedClient;
    private int cachedScreenWidth = -1;
    private int cachedScreenHeight = -1;
    private int lastScreenSizeCheck = -1;
    
    public void updateTeamInfo(String teamName, int size) {
        this.currentTeamName = teamName;
        this.teamSize = size;
    }
    
    /**
     * The duplicate check is exact, so names differing only in case or colour codes are both kept.
     */
    public void addTeamMember(String playerName) {
        if (!teamMembers.contains(playerName)) {
            teamMembers.add(playerName);
        }
    }
    
    public void removeTeamMember(String playerName) {
        teamMembers.remove(playerName);
    }
    
    public void clearTeam() {
        teamMembers.clear();
        currentTeamName = "";
        teamSize = 0;
    }
    
    public void updateExpectedSize(int size) {
        this.teamSize = size;
    }
    
    public void updateTeamName(String name) {
        this.currentTeamName = name;
    }
    
    /**
     * Replaces the whole list, and a null array just empties it. Each name gets a skin prefetch,
     * and resetting the tick to -1 makes the next frame rebuild the shown members.
     */
    public void updateTeamMembers(String[] members) {
        teamMembers.clear();
        if (members != null) {
            teamMembers.addAll(Arrays.asList(members));
            for (String m : members) {
                prefetchSkinForNameAsync(m);
            }
        }
        lastMembersUpdateTick = -1;
    }

    /**
     * Finds a profile for the name: first the connection's player list, then the world's players,
     * and otherwise an offline profile. It then fetches the skin on the pool and stores any
     * non-default texture. Blank names, names already holding a texture and names already marked
     * return at once.
     */
    private void prefetchSkinForNameAsync(String playerName) {
        if (playerName == null || playerName.trim().isEmpty()) return;
        if (cachedTextures.containsKey(playerName)) {
            return;
        }
        // putIfAbsent returns the earlier value, so non-null means another job owns this name. The
        // mark is cleared in finally, so a later call can retry after a failure.
        if (queuedUsernames.putIfAbsent(playerName, Boolean.TRUE) != null) {
            return;
        }
        skinFetchExecutor.submit(() -> {
            try {
                class_310 client = class_310.method_1551();
                if (client == null) return;

                GameProfile profile = null;
                if (client.method_1562() != null) {
                    Collection<class_640> list = client.method_1562().method_2880();
                    for (class_640 entry : list) {
                        if (entry.method_2966().name().equalsIgnoreCase(playerName)) {
                            profile = entry.method_2966();
                            break;
                        }
                    }
                }

                if (profile == null && client.field_1687 != null) {
                    for (class_742 p : client.field_1687.method_18456()) {
                        if (p.method_5477().getString().equalsIgnoreCase(playerName)) {
                            profile = p.method_7334();
                            break;
                        }
                    }
                }

                if (profile == null) {
                    // A name-based UUID from the bytes of "OfflinePlayer:" plus the name, so the
                    // same name always maps to the same UUID.
                    UUID offlineUuid = UUID.nameUUIDFromBytes(
                        ("OfflinePlayer:" + playerName).getBytes()
                    );
                    profile = new GameProfile(offlineUuid, playerName);
                }

                // The supplier is read here on a pool thread, not on the render thread.
                Supplier<class_8685> supplier = client.method_1582()
                    .method_73544(profile, true);
                class_8685 skinTextures = supplier.get();
                class_2960 texture = (skinTextures != null && skinTextures.comp_1626() != null)
                    ? skinTextures.comp_1626().comp_3627() : null;
                if (texture != null && !texture.equals(class_1068.method_4649())) {
                    cachedTextures.put(playerName, texture);
                }
            } catch (Exception ignored) {

            } finally {
                queuedUsernames.remove(playerName);
            }
        });
    }
    
    public void clearTeamMembers() {
        teamMembers.clear();
    }
    
    /**
     * Starts a producer only when none exists or the last one has ended. The queue outlives the
     * thread, so names queued while no producer ran are taken by the new one.
     */
    public void activateHUD() {
        this.showInterface = true;
        if (profileProducer == null || !profileProducer.isAlive()) {
            profileProducer = new ProfileProducer(usernameLoadQueue, cachedProfiles);
            profileProducer.setDaemon(true);
            profileProducer.start();
        }
    }
    
    public void deactivateHUD() {
        this.showInterface = false;
        clearTeamInfo();
    }
    
    /**
     * Leaves the profile, texture and connection caches untouched. Only the team state is reset,
     * and the tick of -1 forces a rebuild on the next frame.
     */
    public void clearTeamInfo() {
        currentTeamName = "";
        teamSize = 0;
        teamMembers.clear();
        lastMembersUpdateTick = -1;
        cachedOtherMembers = new ArrayList<>();
    }
    
    public void render(class_332 context, float tickDelta) {
        if (!showInterface) return;
        
        class_310 client = class_310.method_1551();
        // Nothing is drawn and no caches change while there is no world or no player.
        if (client.field_1687 == null || client.field_1724 == null) return;
        
        cachedClient = client;
        int currentTick = client.field_1724.field_6012;
        // The member list is rebuilt when the tick is -1, at least 20 ticks have passed since the
        // last rebuild, or the player's tick went back (a respawn starts it again at 0). Setting
        // the tick to -1 forces a rebuild on the next frame. The connection cache is cleared at
        // the same moment, so the grey or white state lags by at most about 20 ticks.
        if (lastMembersUpdateTick == -1 || currentTick - lastMembersUpdateTick >= CACHE_REFRESH_INTERVAL || currentTick < lastMembersUpdateTick) {
            updateCachedMembers(client);
            lastMembersUpdateTick = currentTick;
            connectedCache.clear();
            lastCacheRefreshTick = currentTick;
        }
        
        // With no other members, nothing is drawn, not even an empty card.
        if (cachedOtherMembers.isEmpty()) return;
        
        renderMembers(context, client, cachedOtherMembers);
    }
    
    /**
     * Builds the shown names from teamMembers, stripping § codes (a digit, a to f, k to o, or r
     * after the §). A name is skipped when it matches the local player ignoring case, in raw or
     * stripped form. For example, "§aSteve" and "Steve" both become "Steve" and are kept once. The
     * team from method_5781 is used only when no one else was found, and that path does not check
     * for duplicates.
     */
    private void updateCachedMembers(class_310 client) {
        cachedOtherMembers.clear();
        String currentPlayerName = client.field_1724.method_5477().getString();
        String cleanCurrentName = currentPlayerName.replaceAll("§[0-9a-fk-or]", "").trim();
        
        if (!teamMembers.isEmpty()) {
            for (String m : teamMembers) {
                String cleanMember = m.replaceAll("§[0-9a-fk-or]", "").trim();
                if (!cleanMember.equalsIgnoreCase(cleanCurrentName) && 
                    !m.equalsIgnoreCase(currentPlayerName) && !cachedOtherMembers.contains(cleanMember)) {
                    cachedOtherMembers.add(cleanMember);
                }
            }
        } 
        
        if (cachedOtherMembers.isEmpty()) {
            class_268 playerTeam = client.field_1724.method_5781();
            if (playerTeam != null) {
                Collection<String> localMembers = playerTeam.method_1204();
                for (String member : localMembers) {
                    String cleanMember = member.replaceAll("§[0-9a-fk-or]", "").trim();
                    if (!cleanMember.equalsIgnoreCase(cleanCurrentName) && 
                        !member.equalsIgnoreCase(currentPlayerName)) {
                        cachedOtherMembers.add(cleanMember);
                    }
                }
            }
        }
    }
    
    /**
     * Right-aligns up to five cards 24 pixels apart, starting 5 pixels from the top and right
     * edges. With a scaled width of 427, each card ends at x 422, and the rows start at y 5, 29,
     * 53, 77 and 101. Names past the fifth are not drawn.
     */
    private void renderMembers(class_332 context, class_310 client, List<String> otherMembers) {
        class_327 textRenderer = client.field_1772;
        
        int currentTick = client.field_1724 != null ? client.field_1724.field_6012 : 0;
        // The window size is re-read at most every 20 ticks, or on first use while the width is
        // still -1, or when the player's tick went back.
        if (cachedScreenWidth == -1 || currentTick - lastScreenSizeCheck >= CACHE_REFRESH_INTERVAL || currentTick < lastScreenSizeCheck) {
            cachedScreenWidth = client.method_22683().method_4486();
            cachedScreenHeight = client.method_22683().method_4502();
            lastScreenSizeCheck = currentTick;
        }
        
        int screenWidth = cachedScreenWidth;
        int positionX = screenWidth - 5;
        int positionY = 5;
        
        int index = 0;
        for (String memberName : otherMembers) {
            if (index >= 5) break;
            renderPlayerCard(context, textRenderer, positionX, positionY + (index * 24), memberName);
            index++;
        }
    }
    
    /**
     * Card size: height is max(14 + 8, 18) = 22, and width is 24 plus the name's width. A 30-pixel
     * name gives a 54-wide card from x 368 to 422. The head sits at (372, y + 4), and the text at
     * (388, y + 7), since (22 - 9) / 2 is 6 in integer division.
     */
    private void renderPlayerCard(class_332 context, class_327 textRenderer, int x, int y, String playerName) {
        class_310 client = cachedClient != null ? cachedClient : class_310.method_1551();
        if (cachedClient == null) cachedClient = client;
        
        // Quitar los códigos de color del nombre
        String cleanName = playerName.replaceAll("§[0-9a-fk-or]", "");
        
        // May be null when there is no connection, and renderPlayerHead then draws the default
        // skin.
        GameProfile profile = getPlayerProfile(cleanName);
        
        // Parámetros de diseño
        int headSize = 14;
        int padding = 4;
        int spacing = 2;
        int textWidth = textRenderer.method_1727(cleanName);
        
        // Altura mínima de 18
        int height = Math.max(headSize + (padding * 2), 18);
        int width = headSize + spacing + textWidth + (padding * 2);
        
        // Dibujar fondo semi-transparente
        int cardX = x - width; // Alinear a la derecha
        int cardY = y;
        
        // Alpha 0x88 out of 0xFF gives a black background of about 53 percent opacity.
        context.method_25294(cardX, cardY, cardX + width, cardY + height, 0x88000000);
        
        // Renderizar cabeza del jugador
        int headX = cardX + padding;
        // Centrar verticalmente la cabeza respecto al fondo
        int headY = cardY + (height - headSize) / 2;
        
        // A failing head draw is dropped so the name is still drawn.
        try {
            renderPlayerHead(context, profile, headX, headY, headSize);
        } catch (Exception e) {

        }
        
        // Renderizar nombre del jugador
        int textX = headX + headSize + spacing;
        int textY = cardY + (height - 9) / 2 + 1;
        
        boolean connected = isPlayerConnected(cleanName);
        // Blanco para conectados, gris para desconectados
        int color = connected ? 0xFFFFFFFF : 0xFF888888;
        
        try {
            context.method_51439(textRenderer, class_2561.method_43470(cleanName), textX, textY, color, false);
        } catch (Exception e) {

        }
    }
    
    /**
     * Returns a stored profile at once if it carries "textures" properties. An unknown name is
     * looked up in the player list and then the world's players, and a hit is stored. Otherwise
     * the name is queued for ProfileProducer and an offline profile is returned. A known name
     * without textures, such as a temporary profile, is returned as stored without searching the
     * lists again.
     */
    private GameProfile getPlayerProfile(String playerName) {
        GameProfile cached = cachedProfiles.get(playerName);
        if (cached != null) {
            Collection<Property> textureProps = cached.properties().get("textures");
            if (textureProps != null && !textureProps.isEmpty()) {
                return cached;
            }
        }
        
        class_310 client = cachedClient != null ? cachedClient : class_310.method_1551();
        if (cachedClient == null) cachedClient = client;
        
        // Nothing is stored here, so a later frame with a connection searches again.
        if (client == null || client.method_1562() == null) return null; // No intentar buscar si no hay conexión
        
        if (!cachedProfiles.containsKey(playerName)) {
            Collection<class_640> playerList = client.method_1562().method_2880();
            for (class_640 entry : playerList) {
                if (entry.method_2966().name().equalsIgnoreCase(playerName)) {
                    GameProfile profile = entry.method_2966();
                    cachedProfiles.put(playerName, profile);
                    return profile;
                }
            }
            
            if (client.field_1687 != null) {
                for (class_742 player : client.field_1687.method_18456()) {
                    if (player.method_5477().getString().equalsIgnoreCase(playerName)) {
                        GameProfile profile = player.method_7334();
                        cachedProfiles.put(playerName, profile);
                        return profile;
                    }
                }
            }
            
            boolean queued = queuedUsernames.putIfAbsent(playerName, Boolean.TRUE) == null;
            if (queued) {
                try {
                    // The queue is unbounded, so put does not wait for space.
                    usernameLoadQueue.put(playerName);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    queuedUsernames.remove(playerName);
                }
            }
            
            // Devolver perfil temporal basado en UUID offline mientras se carga el real
            UUID offlineUuid = UUID.nameUUIDFromBytes(
                ("OfflinePlayer:" + playerName).getBytes()
            );
            GameProfile tempProfile = new GameProfile(offlineUuid, playerName);
            // Storing the temporary profile stops later frames from scanning the player lists
            // again for this name. While a skin prefetch holds the mark, it is not stored, so a
            // later frame can still queue the name.
            if (queued) cachedProfiles.put(playerName, tempProfile);
            return tempProfile;
        } else {
            return cachedProfiles.get(playerName);
        }
    }
    
    /**
     * True only when some player list entry has this name, ignoring case. With no connection,
     * false is stored. Either answer holds until render clears the cache on its next rebuild, at
     * most about 20 ticks later.
     */
    private boolean isPlayerConnected(String playerName) {
        Boolean cached = connectedCache.get(playerName);
        if (cached != null) {
            return cached;
        }
        
        class_310 client = cachedClient != null ? cachedClient : class_310.method_1551();
        if (cachedClient == null) cachedClient = client;
        
        if (client != null && client.method_1562() != null) {
            boolean connected = false;
            Collection<class_640> playerList = client.method_1562().method_2880();
            for (class_640 entry : playerList) {
                if (entry.method_2966().name().equalsIgnoreCase(playerName)) {
                    connected = true;
                    break;
                }
            }
            connectedCache.put(playerName, connected);
            return connected;
        }
        
        connectedCache.put(playerName, false);
        return false;
    }
    
    /**
     * Only changes visibility; it does not start a ProfileProducer the way activateHUD does.
     */
    public void toggleVisibility() {
        this.showInterface = !showInterface;
    }
    
    public boolean isVisible() {
        return showInterface;
    }
    
    public String getCurrentTeamName() {
        return currentTeamName;
    }
    
    public boolean hasTeamMembers() {
        return !teamMembers.isEmpty();
    }
    
    /**
     * Colour codes are stripped from stored names but not from the argument, which must be plain
     * to match.
     */
    public boolean isTeamMember(String playerName) {
        for (String member : teamMembers) {
            String cleanMember = member.replaceAll("§[0-9a-fk-or]", "").trim();
            if (cleanMember.equalsIgnoreCase(playerName)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The next head draw or prefetch for this name fetches the texture again.
     */
    public void clearTextureCache(String playerName) {
        cachedTextures.remove(playerName);
    }
    
    /**
     * Draws the default skin when there is no profile or id. Otherwise it uses a stored texture
     * keyed by profile.name(), or fetches one on the render thread and stores it if it is not the
     * default. On a null result, the default texture or an exception, it falls back to the default
     * skin.
     */
    private void renderPlayerHead(class_332 context, GameProfile profile, int x, int y, int size) {
        if (profile == null || profile.id() == null) {
            class_2960 defaultSkin = class_1068.method_4649();
            renderHeadTexture(context, defaultSkin, x, y, size);
            return;
        }
        
        String playerName = profile.name();
        if (playerName != null && cachedTextures.containsKey(playerName)) {
            class_2960 cachedTexture = cachedTextures.get(playerName);
            if (cachedTexture != null) {
                renderHeadTexture(context, cachedTexture, x, y, size);
                return;
            }
        }
        
        class_310 client = cachedClient != null ? cachedClient : class_310.method_1551();
        if (cachedClient == null) cachedClient = client;
        
        try {
            Supplier<class_8685> supplier = client.method_1582().method_73544(profile, true);
            class_8685 skinTextures = supplier.get();
            class_2960 skinTexture = (skinTextures != null && skinTextures.comp_1626() != null)
                ? skinTextures.comp_1626().comp_3627() : null;
            
            if (skinTexture != null && !skinTexture.equals(class_1068.method_4649())) {
                if (playerName != null) {
                    cachedTextures.put(playerName, skinTexture);
                }
                renderHeadTexture(context, skinTexture, x, y, size);
                return;
            }
        } catch (Exception e) {
        }
        
        class_2960 defaultSkin = class_1068.method_4649();
        renderHeadTexture(context, defaultSkin, x, y, size);
    }
    
    /**
     * Scales by size / 8, so a size of 14 gives 1.75 and an 8-pixel region covers 14 pixels. It
     * draws the 8x8 region at (8, 8) of a 64x64 texture, then the region at (40, 8) over it in the
     * same place; in the 64x64 skin layout these are the face and its outer layer.
     */
    private void renderHeadTexture(class_332 context, class_2960 texture, int x, int y, int size) {
        context.method_51448().pushMatrix();
        context.method_51448().translate(x, y);
        float scale = size / 8.0f;
        context.method_51448().scale(scale, scale);
        context.method_25290(class_10799.field_56883, texture, 0, 0, 8.0f, 8.0f, 8, 8, 64, 64);
        context.method_51448().popMatrix();
        
        context.method_51448().pushMatrix();
        context.method_51448().translate(x, y);
        context.method_51448().scale(scale, scale);
        context.method_25290(class_10799.field_56883, texture, 0, 0, 40.0f, 8.0f, 8, 8, 64, 64);
        context.method_51448().popMatrix();
    }
    
    /**
     * Background thread that turns queued names into full profiles: a UUID from the name web
     * service, then a profile from the session service taken from method_73361().
     */
    @Environment(EnvType.CLIENT)
    private static class ProfileProducer extends Thread {
        private static final String NAMES_API = "https://api.mojang.com/users/profiles/minecraft/";
        private static final Gson GSON = new Gson();
        
        private final BlockingQueue<String> usernameLoadQueue;
        private final ConcurrentHashMap<String, GameProfile> loadedProfiles;
        /**
         * UUIDs already found, per name. Each new producer starts empty.
         */
        private final ConcurrentHashMap<String, UUID> cachedUuids = new ConcurrentHashMap<>();
        
        public ProfileProducer(BlockingQueue<String> usernameLoadQueue, ConcurrentHashMap<String, GameProfile> loadedProfiles) {
            this.usernameLoadQueue = usernameLoadQueue;
            this.loadedProfiles = loadedProfiles;
            this.setName("HispanoUtils-ProfileProducer");
        }
        
        @Override
        public void run() {
            // Runs until interrupted. take blocks while the queue is empty.
            while (!Thread.interrupted()) {
                try {
                    String username = usernameLoadQueue.take();
                    // Up to five requests, with the first wait on a 429 reply set to 1000 ms.
                    UUID uuid = fetchPlayerUUID(username, 5, 1000L);
                    
                    if (uuid != null) {
                        cachedUuids.put(username, uuid);
                        class_310 client = class_310.method_1551();
                        if (client != null) {
                            MinecraftSessionService sessionService = client.method_73361().comp_837();
                            if (sessionService != null) {
                                ProfileResult profileResult = sessionService.fetchProfile(uuid, true);
                                if (profileResult != null && profileResult.profile() != null) {
                                    GameProfile loadedProfile = profileResult.profile();
                                    loadedProfiles.put(username, loadedProfile);
                                    // Dropping the stored texture makes the next head draw fetch
                                    // one for the new profile. Clearing the mark lets the name be
                                    // queued again.
                                    TeamInterface.INSTANCE.cachedTextures.remove(username);
                                    TeamInterface.INSTANCE.queuedUsernames.remove(username);
                                }
                            }
                        }
                    } else {
                        // With no UUID, only the mark is cleared and the temporary profile stays.
                        TeamInterface.INSTANCE.queuedUsernames.remove(username);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e) {
                    System.err.println("[HispanoUtils] Error loading profile: " + e.getMessage());
                }
            }
        }
        
        /**
         * Returns a UUID already found without a request. Otherwise it requests the name. A 200
         * reply with an "id" field is parsed as an undashed UUID, a 429 reply waits and retries
         * with double the wait, and any other reply or an error gives null. From (5, 1000) that is
         * five requests with waits of 1, 2, 4, 8 and 16 seconds, and then the call with 0 retries
         * returns null.
         */
        private UUID fetchPlayerUUID(String username, int retriesLeft, long delay) {
            if (cachedUuids.containsKey(username)) {
                return cachedUuids.get(username);
            }
            
            if (retriesLeft <= 0) return null;
            
            HttpURLConnection connection = null;
            try {
                // The name is URL-encoded as UTF-8 so any character is sent safely in the path.
                URL url = new URL(NAMES_API + URLEncoder.encode(username, StandardCharsets.UTF_8));
                connection = (HttpURLConnection) url.openConnection();
                // Each request may wait 5 seconds to connect and 5 more to read, on top of any
                // back-off.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                
                int responseCode = connection.getResponseCode();
                
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(connection.getInputStream()))) {
                        JsonObject jsonObject = GSON.fromJson(reader, JsonObject.class);
                        if (jsonObject != null && jsonObject.has("id")) {
                            String idString = jsonObject.get("id").getAsString();
                            return UndashedUuid.fromStringLenient(idString);
                        }
                    }
                } else if (responseCode == 429) {
                    // Demasiadas peticiones: esperar y reintentar con el doble de espera
                    try {
                        Thread.sleep(delay);
                        return fetchPlayerUUID(username, retriesLeft - 1, delay * 2);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return null;
                    }
                }
            } catch (IOException e) {
            } catch (Exception e) {
            } finally {
                // Runs after a nested retry has returned too, so each level closes its own
                // connection.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            
            return null;
        }
    }
}
