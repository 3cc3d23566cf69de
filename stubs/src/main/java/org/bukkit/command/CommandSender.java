// Stand-in del API de Bukkit: quien envía un comando (jugador o consola)
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();
}
