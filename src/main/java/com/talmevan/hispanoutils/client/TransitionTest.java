package com.talmevan.hispanoutils.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Clase helper para probar transiciones
 * Úsalo en un evento, comando o keybind para testing on-screen
 */
@Environment(EnvType.CLIENT)
public class TransitionTest {

    /**
     * Ejemplo 1: Transición de cubos (Cube Transition)
     * Cubos rojos
     */
    public static void testCubeTransition() {
        // Parameters are space-separated key=value pairs; in/hold/out are passed as given to the
        // handler.
        HispanoutilsClient.TRANSITION_HANDLER.startTransition(
                "cube",
                "in=40 hold=10 out=30 color=#FF0000 cols=16 rows=9"
        );
    }

    /**
     * Ejemplo 2: Transición de cubos en diagonal
     */
    public static void testCubeTransitionDiagonal() {
        HispanoutilsClient.TRANSITION_HANDLER.startTransition(
                "cube",
                "in=50 hold=20 out=40 color=#00FF00 diag=BR_TL cols=20 rows=12"
        );
    }

    /**
     * Ejemplo 3: Transición ejemplo
     * Dirección de arriba hacia abajo
     */
    public static void testExampleTransition() {
        HispanoutilsClient.TRANSITION_HANDLER.startTransition(
                "example",
                "in=30 hold=15 out=30 color=#0000FF dir=UP_TO_LOW"
        );
    }

    /**
     * Ejemplo 4: Transición ejemplo horizontal
     */
    public static void testExampleTransitionHorizontal() {
        HispanoutilsClient.TRANSITION_HANDLER.startTransition(
                "example",
                "in=25 hold=10 out=25 color=#FF00FF dir=LEFT_TO_RIGHT"
        );
    }

    /**
     * Ejemplo 5: Transición rápida
     */
    public static void testQuickTransition() {
        HispanoutilsClient.TRANSITION_HANDLER.startTransition(
                "cube",
                "in=10 hold=5 out=10 color=#FFFFFF cols=8 rows=6"
        );
    }

    /**
     * Ejemplo: Para transición actual
     */
    public static void stopTransition() {
        // Stops the current transition by starting one of type "dummy" with empty parameters.
        HispanoutilsClient.TRANSITION_HANDLER.startTransition("dummy", "");
    }

    /**
     * Verifica si hay una transición ejecutándose
     */
    public static boolean isTransitionRunning() {
        return HispanoutilsClient.TRANSITION_HANDLER.isRunning();
    }   
}
