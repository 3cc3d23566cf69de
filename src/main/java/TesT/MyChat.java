/*
 * Runs a Bukkit chat plugin. On enable it loads config.yml and messages.yml, fills the
 * prohibited-word list from a MySQL table or from config depending on use-mysql, and registers
 * itself as the chat listener. onCommand routes /mychat subcommands (add or remove a word, reload,
 * clear chat) and a set of single-word commands that each show one messages.yml entry after a
 * player and permission check. onPlayerChat cancels messages from players without the bypass
 * permission when they hold a prohibited word, a link or a word of four or more upper-case
 * characters. In MySQL mode the filter and the word commands use the in-memory list; otherwise
 * they reread the config list each time.
 */
package TesT;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class MyChat extends JavaPlugin implements Listener {
    /**
     * Reassigned from getConfig() on enable, in loadDefaultProhibitedWords and on reload; every
     * use-mysql and prohibited-words lookup in the class goes through it.
     */
    private FileConfiguration config;
    /**
     * Loaded from the copy in the data folder, not from the jar, so edits to that file take effect
     * on the next reload.
     */
    private FileConfiguration messages;
    /**
     * Holds lower-cased words; the chat filter and the add and remove commands read and change it
     * in place while use-mysql is true.
     */
    private List<String> prohibitedWords = new ArrayList<>();
    /**
     * Concatenated into each SQL string; the table must have a column named word, which is read on
     * load and bound on insert and delete.
     */
    private static final String TABLE_PROHIBITED_WORDS = "prohibitedwords";
    /**
     * Registered as the config default for prohibited-words, so it is written to config.yml only
     * when that key has no value there.
     */
    private static final List<String> DEFAULT_PROHIBITED_WORDS = Arrays.asList("fuck", "shit", "nigger");
    /**
     * Order matters: the default files must be copied before they are read, and the word list must
     * be loaded before the listener is registered, so the first chat event already sees it.
     */
    public void onEnable() {
        // Copiar archivo de configuración por defecto si no existe
        saveDefaultConfig();
        config = getConfig();

        // Copiar archivo de mensajes por defecto si no existe
        saveResource("messages.yml", false);
        // Reading the data-folder file right after saveResource works on a first run too, because
        // saveResource with false copies the bundled file only when none exists.
        messages = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "messages.yml"));

        // A missing key reads as false, so a config without use-mysql falls back to file mode.
        boolean useMysql = config.getBoolean("use-mysql");

        if (useMysql) {
            // Cargar las palabras prohibidas desde la base de datos MySQL
            loadProhibitedWordsFromDatabase();
        } else {
            // Cargar las palabras prohibidas desde el archivo de configuración
            loadProhibitedWordsFromFile();
        }
        // Runs in both modes but only rewrites the config list in lower case. It does not change
        // the in-memory list loaded just above.
        loadDefaultProhibitedWords();

        // Registrar eventos
        getServer().getPluginManager().registerEvents(this, this);
    }

    /**
     * Replaces the in-memory list with the lower-cased word column of every row and returns true.
     * On SQLException it prints the trace and returns false. A failure while connecting or
     * querying leaves the old list intact, because clear() runs only after the query succeeds; a
     * failure while reading rows leaves it partly refilled.
     */
    private boolean loadProhibitedWordsFromDatabase() {
        String host = config.getString("database.host");
        int port = config.getInt("database.port");
        String database = config.getString("database.name");
        String username = config.getString("database.username");
        String password = config.getString("database.password");

        try (Connection connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database, username, password);
             Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery("SELECT * FROM " + TABLE_PROHIBITED_WORDS)) {

            // Reemplazar la lista cargada antes, para no duplicar palabras ni mantener las borradas de la tabla
            prohibitedWords.clear();
            while (resultSet.next()) {
                // Lower-casing here keeps table words in the same case as the file words, which
                // are lower-cased on load.
                prohibitedWords.add(resultSet.getString("word").toLowerCase());
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Ejecutar en la tabla de palabras prohibidas una sentencia con la palabra como parámetro
    private boolean updateProhibitedWordInDatabase(String sql, String word) {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://" + config.getString("database.host") + ":" + config.getInt("database.port") + "/"
                + config.getString("database.name"), config.getString("database.username"), config.getString("database.password"));
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // Binding the word as a parameter keeps its text out of the SQL string, so quotes or
            // spaces in a word need no escaping.
            statement.setString(1, word);
            // The affected-row count is ignored, so a DELETE that matches no row still returns
            // true.
            statement.executeUpdate();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Appends the config words to the in-memory list in lower case without clearing it first.
     */
    private void loadProhibitedWordsFromFile() {
        // Evitar que se duplique la carga de palabras desde la base de datos MySQL
        if (config.getBoolean("use-mysql")) {
            return;
        }

        // An absent key yields an empty list here, and then nothing is added.
        List<String> prohibitedWordsFromFile = config.getStringList("prohibited-words");
        for (String word : prohibitedWordsFromFile) {
            prohibitedWords.add(word.toLowerCase());
        }
    }

    /**
     * Lower-cases the config prohibited-words list and saves config.yml, so file-mode filtering
     * and tab completion see lower-case entries. Example: a list of Abc and x is saved back as abc
     * and x.
     */
    private void loadDefaultProhibitedWords() {
        config = getConfig();

        // addDefault plus copyDefaults(true) makes getStringList return the default list when the
        // key is absent, and saveConfig then writes it out.
        config.addDefault("prohibited-words", DEFAULT_PROHIBITED_WORDS);
        config.options().copyDefaults(true);

        // Convertir todas las palabras prohibidas a minúsculas
        List<String> prohibitedWords = config.getStringList("prohibited-words");
        for (int i = 0; i < prohibitedWords.size(); i++) {
            prohibitedWords.set(i, prohibitedWords.get(i).toLowerCase());
        }
        config.set("prohibited-words", prohibitedWords);
        saveConfig();
    }

    /**
     * Every path returns true, so Bukkit never prints the plugin.yml usage text. The registered
     * command name is checked, not the typed label, so aliases route the same way.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String commandName = command.getName().toLowerCase();
        // Comprueba si el comando es "/mychat"
        if (commandName.equalsIgnoreCase("mychat")) {
            // Verificar si el comando se ejecuta sin argumentos
            if (args.length < 1) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("usage_command")));
                return true;
            }

            // Rejoining and splitting once separates the subcommand from everything after it.
            // Example: args addword, bad, word give subCommand addword and subCommandArgs "bad
            // word", so a multi-word phrase reaches the handler as one entry.
            String fullCommand = String.join(" ", args);
            String[] splitCommand = fullCommand.split(" ", 2);
            String subCommand = splitCommand[0].toLowerCase();
            // With only the subcommand given, the remainder is the empty string, which the add and
            // remove handlers report as a missing argument.
            String subCommandArgs = splitCommand.length > 1 ? splitCommand[1] : "";

            // Utilizar un switch para determinar el comando secundario
            switch (subCommand) {
                // The remainder is wrapped in a one-element array because the handlers read
                // args[0] only.
                case "addword":
                    // Agregar una palabra prohibida
                    return handleAddWordCommand(sender, new String[]{subCommandArgs});

                case "removeword":
                    // Remover una palabra prohibida
                    return handleRemoveWordCommand(sender, new String[]{subCommandArgs});

                case "reload":
                    // Recargar el plugin
                    return handleReloadCommand(sender);

                // The clear-chat handler returns void, so the true result is given here.
                case "clearchat":
                    // Limpiar el chat
                    handleClearChatCommand(sender);
                    return true;

                default:
                    // Comando desconocido
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("invalid_command")));
                    return true;
            }
        }

        // Comprueba los demás comandos
        switch (commandName) {
            // Checks for an empty message before the permission check, so a sender without
            // staffchat.use who types no text gets missing_message rather than no_permission.
            case "staffchat":
                if (args.length == 0) {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("missing_message")));
                    return true;
                } else {
                    // Mensaje del chat de staff
                    String message = String.join(" ", args);
                    // Handle the "staffchat" command
                    handleStaffChatCommand(sender, message);
                    return true;
                }

            // Each remaining case calls a handler that shows one fixed messages.yml entry; all
            // return true whatever the handler did.
            case "discord":
                handleDiscordCommand(sender);
                return true;

            case "telegram":
                handleTelegramCommand(sender);
                return true;

            case "website":
                handleWebsiteCommand(sender);
                return true;

            case "forum":
                handleForumCommand(sender);
                return true;

            case "youtube":
                handleYoutubeCommand(sender);
                return true;

            case "twitch":
                handleTwitchCommand(sender);
                return true;

            case "tiktok":
                handleTikTokCommand(sender);
                return true;

            case "donate":
                handleDonateCommand(sender);
                return true;

            case "store":
                handleStoreCommand(sender);
                return true;

            case "teamspeak":
                handleTeamSpeakCommand(sender);
                return true;

            case "instagram":
                handleInstagramCommand(sender);
                return true;

            case "twitter":
                handleTwitterCommand(sender);
                return true;

            case "reddit":
                handleRedditCommand(sender);
                return true;

            case "texture":
                handleTextureCommand(sender);
                return true;
        }

        // Comando desconocido
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("invalid_command")));
        return true;
    }

    /**
     * The first argument always gets the four fixed subcommands, whatever the player has typed.
     * The second argument gets suggestions only after removeword. Every other case returns an
     * empty list, which Bukkit shows as no suggestions.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (command.getName().equalsIgnoreCase("mychat")) {
            if (args.length == 1) {
                List<String> completions = new ArrayList<>();
                completions.add("reload");
                completions.add("clearchat");
                completions.add("addword");
                completions.add("removeword");
                return completions;
            } else if (args.length == 2) {
                String subCommand = args[0].toLowerCase();
                if (subCommand.equals("removeword")) {
                    // Reads the config list in both modes, so with use-mysql true the suggestions
                    // come from config.yml, not from the table.
                    List<String> wordCompletions = getConfig().getStringList("prohibited-words");
                    return wordCompletions;
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * Pattern shared by every link handler below: the console gets console_alert, a player without
     * the node gets no_permission, and a permitted player gets the messages.yml entry named after
     * the command.
     */
    private void handleDiscordCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
            return;
        }

        if (!sender.hasPermission("discord.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
            Player player = (Player) sender;
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Discord")));
        }
    }

    /**
     * Same steps as the handler above, with its own permission node and message key.
     */
    private void handleTelegramCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
            return;
        }

        if (!sender.hasPermission("telegram.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
            Player player = (Player) sender;
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Telegram")));
        }
    }

    /**
     * Same console, permission and message steps, keyed to this command.
     */
    private void handleTikTokCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
        return;
        }
        if (!sender.hasPermission("tiktok.use")) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
        Player player = (Player) sender;
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("TikTok")));
        }
        }

    /**
     * Same console, permission and message steps, keyed to this command.
     */
    private void handleWebsiteCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
        return;
        }
        if (!sender.hasPermission("website.use")) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
        Player player = (Player) sender;
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Website")));
        }
        }

    /**
     * Same three-way outcome: console alert, no permission, or the keyed message.
     */
    private void handleForumCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
        return;
        }
        if (!sender.hasPermission("forum.use")) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
        Player player = (Player) sender;
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Forum")));
        }
        }

    /**
     * Same console, permission and message steps, keyed to this command.
     */
    private void handleYoutubeCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
        return;
        }
        if (!sender.hasPermission("youtube.use")) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
        Player player = (Player) sender;
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Youtube")));
        }
        }

    /**
     * Same console, permission and message steps, keyed to this command.
     */
    private void handleTwitchCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
        return;
        }
        if (!sender.hasPermission("twitch.use")) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
        Player player = (Player) sender;
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Twitch")));
        }
        }

    /**
     * Same console, permission and message steps, keyed to this command.
     */
    private void handleDonateCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
        return;
        }
        if (!sender.hasPermission("donate.use")) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
        Player player = (Player) sender;
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Donate")));
        }
        }

    /**
     * Same console, permission and message steps, keyed to this command.
     */
    private void handleStoreCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
        return;
        }
        if (!sender.hasPermission("store.use")) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
        Player player = (Player) sender;
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Store")));
        }
        }

    /**
     * Same console, permission and message steps, keyed to this command.
     */
    private void handleTeamSpeakCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
        return;
        }
        if (!sender.hasPermission("teamspeak.use")) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
        Player player = (Player) sender;
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("TeamSpeak")));
        }
        }

    /**
     * Same console, permission and message steps, keyed to this command.
     */
    private void handleInstagramCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
        return;
        }
        if (!sender.hasPermission("instagram.use")) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
        Player player = (Player) sender;
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Instagram")));
        }
        }

    /**
     * Same console, permission and message steps, keyed to this command.
     */
    private void handleTwitterCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
        return;
        }
        if (!sender.hasPermission("twitter.use")) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
        Player player = (Player) sender;
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Twitter")));
        }
        }

    /**
     * Same console, permission and message steps, keyed to this command.
     */
    private void handleRedditCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
        return;
        }
        if (!sender.hasPermission("reddit.use")) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
        Player player = (Player) sender;
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Reddit")));
        }
        }

    /**
     * Same console, permission and message steps, keyed to this command.
     */
    private void handleTextureCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("console_alert")));
        return;
        }
        if (!sender.hasPermission("texture.use")) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        } else {
        Player player = (Player) sender;
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("Texture")));
        }
        }

    /**
     * Adds args[0], which may contain spaces, as one entry. The word is compared and stored
     * exactly as typed: with abc listed, adding abc is refused as a duplicate, while the different
     * string ABC passes the check.
     */
    private boolean handleAddWordCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("createword.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
            return true;
        }

        String word = args[0];
        if (word.isEmpty()) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("add_word_missing_argument")));
            return true;
        }

        // Con MySQL, el filtro usa las palabras de la tabla y no las del archivo
        boolean useMysql = config.getBoolean("use-mysql");
        // In MySQL mode this refers to the field, so the add below changes the live filter list.
        // In file mode it is a fresh copy of the config list, which must be written back to take
        // effect.
        List<String> prohibitedWords = useMysql ? this.prohibitedWords : config.getStringList("prohibited-words");
        if (prohibitedWords.contains(word)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("word_already_exists")));
            return true;
        }

        // The database insert runs before the in-memory add, so a failed insert leaves memory
        // unchanged; the sender gets no message in that case.
        if (useMysql && !updateProhibitedWordInDatabase("INSERT INTO " + TABLE_PROHIBITED_WORDS + " (word) VALUES (?)", word)) {
            return true;
        }
        prohibitedWords.add(word);
        // Only file mode saves config.yml; in MySQL mode the table row is the persisted copy.
        if (!useMysql) {
            config.set("prohibited-words", prohibitedWords);
            saveConfig();
        }

        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("add_word_success")));
        return true;
    }


    /**
     * Mirror of the add command: it checks permission and the argument, tests membership with the
     * exact typed text, deletes from the table first in MySQL mode, then removes from the list and
     * saves config in file mode.
     */
    private boolean handleRemoveWordCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("removeword.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
            return true;
        }

        if (args[0].isEmpty()) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("remove_word_missing_argument")));
            return true;
        }

        // Con MySQL, el filtro usa las palabras de la tabla y no las del archivo
        boolean useMysql = config.getBoolean("use-mysql");
        List<String> prohibitedWords = useMysql ? this.prohibitedWords : config.getStringList("prohibited-words");
        String word = args[0];

        // The match is exact, so removing ABC does not find an entry stored as abc.
        if (!prohibitedWords.contains(word)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("word_noexist")));
            return true;
        }

        if (useMysql && !updateProhibitedWordInDatabase("DELETE FROM " + TABLE_PROHIBITED_WORDS + " WHERE word = ?", word)) {
            return true;
        }
        // List.remove(Object) drops only the first equal entry, so a duplicate entry would stay.
        prohibitedWords.remove(word);
        if (!useMysql) {
            config.set("prohibited-words", prohibitedWords);
            saveConfig();
        }

        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("remove_word_success")));
        return true;
    }

    /**
     * Builds a coloured staff prefix plus the sender's name and text, and sends it to each online
     * player holding staffchat.see. The sender receives it only if they hold that node too. The
     * text goes through translateAlternateColorCodes, so & codes typed by the sender render as
     * colours.
     */
    private void handleStaffChatCommand(CommandSender sender, String message) {
        if (sender.hasPermission("staffchat.use")) {
            String staffMessage = ChatColor.translateAlternateColorCodes('&', "&8[&cSTAFF&8]&r " + sender.getName() + ": " + message);

            // Enviar el mensaje solo a los que tengan el permiso staffchat.see
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.hasPermission("staffchat.see")) {
                    player.sendMessage(staffMessage);
                }
            }
        } else {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        }
    }


    /**
     * Rereads config.yml and messages.yml and, in MySQL mode, refills the word list. File mode
     * needs no refill, because the filter reads the config list on each message. Any exception,
     * including the SQLException raised for a failed table load, sends error_reload instead of
     * reload_success.
     */
    private boolean handleReloadCommand(CommandSender sender) {
        if (!sender.hasPermission("mychatreload.use")) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
            return true;
        }

        try {
            reloadConfig();
            config = getConfig();
            // Messages are reloaded before either result line is sent, so both use the new file's
            // text.
            messages = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "messages.yml"));

            boolean useMysql = config.getBoolean("use-mysql");
            if (useMysql && !loadProhibitedWordsFromDatabase()) {
                // Turning the false result into an exception routes a table load failure through
                // the same catch as any other reload error.
                throw new SQLException("No se pudieron cargar las palabras prohibidas de MySQL");
            }

            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("reload_success")));
        } catch (Exception e) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("error_reload")));
        }
        return true;
    }


    /**
     * Broadcasts 100 empty lines so earlier lines scroll out of the clients' chat view, then
     * broadcasts cleared_chat to everyone.
     */
    private void handleClearChatCommand(CommandSender sender) {
        if (sender.hasPermission("clearchat.use")) {
            for (int i = 0; i < 100; i++) {
                Bukkit.broadcastMessage("");
            }
            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("cleared_chat")));
        } else {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("no_permission")));
        }
    }


    /**
     * Checks run in this order: bypass permission, prohibited words, links, then all-caps words. A
     * word hit returns at once. A link hit cancels but lets the caps check run, so one message can
     * trigger both alerts.
     */
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        if (player.hasPermission("mychat.bypass")) {
            // El jugador tiene el permiso para omitir el filtro de palabras prohibidas
            return;
        }

        // Verificar si el mensaje contiene palabras prohibidas
        String message = event.getMessage();
        if (config.getBoolean("use-mysql")) {
            // Each entry is a plain substring test on the raw message, case included. Example:
            // with abc listed, xabcx is blocked while ABC is not matched.
            if (prohibitedWords.stream().anyMatch(message::contains)) {
                event.setCancelled(true);
                event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("player_alert")));
                return;
            }
        } else {
            // File mode reads the saved config list on each message, so add and remove take effect
            // without refreshing any in-memory copy.
            List<String> prohibitedWords = config.getStringList("prohibited-words");
            if (prohibitedWords.stream().anyMatch(message::contains)) {
                event.setCancelled(true);
                event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("player_alert")));
                return;
            }
        }

        // Verificar si el mensaje contiene enlaces
        String regex = "\\b(https?://|www\\.|ftp://|file://)([-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|])?";
        // The pattern is compiled again for each chat message.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(message);

        if (matcher.find()) {
            // El mensaje contiene un enlace, se bloquea el mensaje y se envía una alerta al jugador
            event.setCancelled(true);
            event.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("prohibited_url")));
        }

        // Obtener las palabras del mensaje
        String[] words = message.split("\\s+");

        // Verificar si alguna palabra cumple las condiciones de anti-caps
        for (String word : words) {
            // Tokens shorter than four characters are skipped, so short upper-case words like OK
            // pass.
            if (word.length() >= 4) {
                // Verificar si la palabra está en mayúsculas: igual a su forma en mayúsculas y distinta de la de minúsculas
                String lowercaseWord = word.toLowerCase();
                // Both tests are needed: HELLO is blocked; 1234 equals both of its case forms, so
                // it passes; ABC1 has letters and so is blocked; HeLLO passes.
                if (word.equals(word.toUpperCase()) && !word.equals(lowercaseWord)) {
                    // El mensaje contiene una palabra que cumple las condiciones de anti-caps, se bloquea el mensaje y se envía una alerta al jugador
                    event.setCancelled(true);
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.getString("anti_caps_alert")));
                    return;
                }
            }
        }
    }

}
