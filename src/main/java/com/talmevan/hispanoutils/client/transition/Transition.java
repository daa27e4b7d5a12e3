package com.talmevan.hispanoutils.client.transition;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public interface Transition {
    /** Identificador del tipo de transición */
    String getId();

    /** Inicia la transición con los argumentos raw indicados (ej: in=10 hold=20) */
    void onStart(String args);

    /** Llamado cada tick del cliente durante la transición */
    void tick(int tickCount);

    /** Renderiza el overlay (y opcionalmente logo u otros elementos) */
    void render(class_332 context, class_9779 tickCounter);

    /** Indica si la transición ha terminado y puede liberarse */
    boolean isFinished();

    /** Libera recursos asociados */
    void onEnd();

    /** Método por defecto para manejar el evento intermedio de la transición (opcional) */
    default void launch() {}

    /** Parsea un entero; null si no es válido */
    default Integer parseIntSafe(String s) {
        // Trims first, so padded numbers parse. Null or malformed input yields null instead of
        // throwing.
        try { return Integer.parseInt(s.trim()); } catch (Exception ignored) { return null; }
    }

    default Float parseFloatSafe(String s) {
        try { return Float.parseFloat(s.trim()); } catch (Exception ignored) { return null; }
    }

    /** Analiza color en formato #RRGGBB o #AARRGGBB */
    default int parseColor(String raw, int def) {
        try {
            String s = raw.trim();
            if (!s.startsWith("#")) return def;
            String hex = s.substring(1);
            if (hex.length() == 6) {
                // This is parsed as a long, because eight digits with a high alpha such as FF...
                // exceed Integer.parseInt. The cast keeps the 32 bits.
                int rgb = (int) Long.parseLong(hex, 16);
                return (0xFF << 24) | (rgb & 0x00FFFFFF);
            } else if (hex.length() == 8) {
                return (int) Long.parseLong(hex, 16);
            } else return def;
        } catch (Exception ignored) { return def; }
    }

    // === Soporte opcional de LOGO ===

    /** Ruta del logo a mostrar (o null si no se especifica) */
    default String getLogoPath() { return null; }

    /** Ancho del logo */
    default int getLogoWidth() { return 0; }

    /** Alto del logo */
    default int getLogoHeight() { return 0; }

    /** Porcentaje de escala adicional aplicado sobre el tamaño calculado */
    default float getLogoScalePercent() { return 100f; }
}
