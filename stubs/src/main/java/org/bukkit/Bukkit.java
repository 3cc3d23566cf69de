// Stand-in del API de Bukkit: acceso estático al servidor en marcha
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {
    static Server server;

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    /**
     * Returns nothing here, unlike Bukkit, whose version returns the number of recipients.
     */
    public static void broadcastMessage(String message) {
        server.broadcastMessage(message);
    }
}
