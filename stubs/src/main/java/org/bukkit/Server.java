// Stand-in del servidor de Minecraft: carga un plugin, sus jugadores, comandos y chat leídos línea a línea
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File directory;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSender console;
    private JavaPlugin plugin;
    private Set<String> commands;

    public Server(File directory, PrintStream out) {
        this.directory = directory;
        this.out = out;
        // La consola tiene todos los permisos
        this.console = new CommandSender() {
            public void sendMessage(String message) {
                out.println("[console] " + message);
            }

            public boolean hasPermission(String permission) {
                return true;
            }

            public String getName() {
                return "console";
            }
        };
        Bukkit.server = this;
    }

    // Uso: java org.bukkit.Server <plugin.jar> [jugador:permiso,permiso ...] < líneas "<emisor> <texto>"
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), new PrintStream(System.out, true, "UTF-8"));
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        for (int i = 1; i < args.length; i++) {
            server.addPlayer(args[i]);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            server.handle(line);
        }
    }

    // Lee plugin.yml, crea la clase principal con su carpeta plugins/<nombre> y la activa
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        commands = ((Map<String, Object>) description.get("commands")).keySet();
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(directory, "plugins/" + description.get("name")));
        plugin.onEnable();
    }

    // Un jugador conectado, como "alice:discord.use,staffchat.see"
    public void addPlayer(String spec) {
        String[] parts = spec.split(":", 2);
        Set<String> permissions = new HashSet<>(Arrays.asList(parts.length > 1 ? parts[1].split(",") : new String[0]));
        players.put(parts[0], new Player(parts[0], permissions, out));
    }

    // Una línea "<emisor> <texto>": un comando (con tabulador al final, su autocompletado) o chat
    public void handle(String line) throws ReflectiveOperationException {
        String[] parts = line.split(" ", 2);
        CommandSender sender = parts[0].equals("console") ? console : players.get(parts[0]);
        String text = parts.length > 1 ? parts[1] : "";
        if (sender == null) {
            console.sendMessage("Unknown player: " + parts[0]);
        } else if (text.startsWith("/") || sender == console) {
            boolean tab = text.endsWith("\t");
            String[] words = text.replaceFirst("^/", "").replaceFirst("\t$", "").split(" ", -1);
            String name = words[0].toLowerCase();
            String[] args = Arrays.copyOfRange(words, 1, words.length);
            if (!commands.contains(name)) {
                sender.sendMessage("Unknown command. Type \"/help\" for help.");
            } else if (tab) {
                // A null list from onTabComplete makes String.join throw here, where Bukkit falls
                // back to online player names.
                sender.sendMessage(String.join(" ", plugin.onTabComplete(sender, new Command(name), name, args)));
            } else {
                // The boolean result is ignored and no plugin.yml permission is checked first,
                // unlike Bukkit, which checks that permission and sends the command's usage text
                // when onCommand returns false.
                plugin.onCommand(sender, new Command(name), name, args);
            }
        } else {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent((Player) sender, text);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                broadcastMessage("<" + sender.getName() + "> " + text);
            }
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    /**
     * Reaches only the added players, unlike Bukkit, which also delivers broadcasts to the console
     * and returns the number of recipients.
     */
    public void broadcastMessage(String message) {
        for (Player player : players.values()) {
            player.sendMessage(message);
        }
    }
}
