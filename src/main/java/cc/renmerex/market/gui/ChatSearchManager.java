package cc.renmerex.market.gui;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Gère les recherches par chat : le prochain message du joueur est transmis
 * au callback enregistré.
 */
public class ChatSearchManager {

    // Map UUID joueur → callback de recherche
    private static final Map<UUID, Consumer<String>> waiting = new ConcurrentHashMap<>();

    /**
     * This class is used only through its static members.
     */
    private ChatSearchManager() {
    }

    /** Enregistre le joueur comme attendant une saisie de recherche */
    public static void awaitSearch(class_3222 player, Consumer<String> callback) {
        // A player has at most one pending search. A new call replaces the earlier callback.
        waiting.put(player.method_5667(), callback);
        player.method_7353(
                class_2561.method_43470("§b[Marché Royal] §fTapez votre recherche dans le chat. §7(\"§cannuler§7\" pour annuler)"),
                false);
    }

    /**
     * Appelé quand le joueur envoie un message dans le chat.
     * Retourne true si le message a été intercepté (et ne doit pas être transmis).
     */
    public static boolean interceptIfWaiting(class_3222 player, String message) {
        // Removing first makes the wait one-shot. The very next message consumes it, even
        // "annuler" or text meant for something else.
        Consumer<String> callback = waiting.remove(player.method_5667());
        if (callback == null)
            return false;

        // The cancel word is compared trimmed and case-insensitively, so " annuler " cancels too.
        if (message.trim().equalsIgnoreCase("annuler")) {
            player.method_7353(class_2561.method_43470("§7Recherche annulée."), true);
        } else {
            callback.accept(message.trim());
        }
        return true;
    }

    /** Annule la recherche en attente du joueur */
    public static void cancel(class_3222 player) {
        waiting.remove(player.method_5667());
    }

    public static boolean isWaiting(class_3222 player) {
        return waiting.containsKey(player.method_5667());
    }
}
