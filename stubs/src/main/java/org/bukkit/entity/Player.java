// Stand-in del API de Bukkit: un jugador conectado con sus permisos
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final Set<String> permissions;
    private final PrintStream out;

    public Player(String name, Set<String> permissions, PrintStream out) {
        this.name = name;
        this.permissions = permissions;
        this.out = out;
    }

    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    public boolean hasPermission(String permission) {
        // Only the exact names given count; Bukkit also grants ops and plugin.yml defaults.
        return permissions.contains(permission);
    }

    public String getName() {
        return name;
    }
}
