package com.talmevan.hispanoutils.sounds;

/**
 * Registro de sonidos del mod
 */
public class ModSounds {

    /**
     * Registra los sonidos del mod. Ningún recurso nombra un sonido todavía, así que no registra
     * ninguno.
     */
    public static void registerSounds() {
    }
}
