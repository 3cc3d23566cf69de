/*
 * Drives the plugin through Server: before each test a fresh server over a temporary folder loads
 * the plugin named by plugin.yml on the class path and adds alice, who has no permissions, and
 * bob, who has the bypass, staff-chat and every link permission. Each test sends lines of the form
 * "<sender> <text>" and compares the captured output with texts read back from the plugin's
 * messages.yml and config.yml, so expectations follow whatever the plugin wrote there. Tests that
 * edit config.yml call start() again to enable a new server over the same folder.
 */
package TesT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Cada prueba pasa por MyChat tal como lo carga y maneja el servidor (stand-in en stubs/)
class MyChatTest {
    /**
     * Each link command mapped to the messages.yml key whose text it should send back; the keys
     * also make bob's permissions, each as "<command>.use".
     */
    private static final Map<String, String> LINKS = Map.ofEntries(Map.entry("discord", "Discord"), Map.entry("telegram", "Telegram"),
            Map.entry("website", "Website"), Map.entry("forum", "Forum"), Map.entry("youtube", "Youtube"), Map.entry("twitch", "Twitch"),
            Map.entry("tiktok", "TikTok"), Map.entry("donate", "Donate"), Map.entry("store", "Store"), Map.entry("teamspeak", "TeamSpeak"),
            Map.entry("instagram", "Instagram"), Map.entry("twitter", "Twitter"), Map.entry("reddit", "Reddit"), Map.entry("texture", "Texture"));

    @TempDir
    File directory;
    /**
     * Collects everything printed by the console and by every player, since the server hands this
     * same PrintStream to each of them.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        // A new Server also takes over the static Bukkit.server field, so after a second start()
        // only the newest server answers Bukkit calls.
        server = new Server(directory, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.load(getClass().getClassLoader());
        server.addPlayer("alice");
        // The join puts ".use," between keys and one ".use" after the last, so every key ends up
        // as "<key>.use", e.g. discord.use; key order doesn't matter because the permissions go
        // into a set.
        server.addPlayer("bob:mychat.bypass,staffchat.see," + String.join(".use,", LINKS.keySet()) + ".use");
    }

    private String send(String line) throws Exception {
        // Clearing first makes the result hold only what this one line printed.
        output.reset();
        server.handle(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    private File file(String name) {
        return new File(directory, "plugins/MyChat/" + name);
    }

    private String message(String key) {
        // The expected text is the raw messages.yml value with & codes turned into §, so "&aListo"
        // becomes "§aListo"; a key missing from the file makes this throw NullPointerException.
        return ChatColor.translateAlternateColorCodes('&', YamlConfiguration.loadConfiguration(file("messages.yml")).getString(key));
    }

    // La línea que imprime el servidor cuando el receptor recibe el texto de esa clave
    private String reply(String receiver, String key) {
        return "[" + receiver + "] " + message(key) + "\n";
    }

    private List<String> words() {
        // Reads config.yml again on each call, so it sees what was last saved to disk.
        return YamlConfiguration.loadConfiguration(file("config.yml")).getStringList("prohibited-words");
    }

    @Test
    void enablingWritesFilesAndLowerCasedDefaultWords() throws Exception {
        assertTrue(file("messages.yml").exists());
        assertEquals(3, words().size());
        assertTrue(words().contains("shit"));

        // Restarting over the same folder with a hand-written list checks that enabling lowercases
        // it, "Caca" to "caca".
        Files.writeString(file("config.yml").toPath(), "prohibited-words: [Caca]\n");
        start();
        assertEquals(List.of("caca"), words());
    }

    @Test
    void chatWithProhibitedWordIsBlockedUnlessBypassed() throws Exception {
        assertEquals(reply("alice", "player_alert"), send("alice eso es shit"));
        // bob holds mychat.bypass, so his word goes out to both players in the order they were
        // added, alice first.
        assertEquals("[alice] <bob> shit\n[bob] <bob> shit\n", send("bob shit"));
        assertTrue(send("alice hola").contains("[bob] <alice> hola\n"));
    }

    @Test
    void linkIsBlocked() throws Exception {
        assertEquals(reply("alice", "prohibited_url"), send("alice https://example.com"));
        assertEquals(reply("alice", "prohibited_url"), send("alice mira www.example.com ya"));
        assertTrue(send("alice file").contains("[bob] <alice> file"));
    }

    @Test
    void wordsOfFourLettersInCapitalsAreBlocked() throws Exception {
        assertEquals(reply("alice", "anti_caps_alert"), send("alice HOLA"));
        assertTrue(send("alice OK Maria").contains("[bob] <alice> OK Maria"));
    }

    @Test
    void addWord() throws Exception {
        // The console needs no slash: Server.handle treats every console line as a command.
        assertEquals(reply("console", "add_word_success"), send("console /mychat addword caca"));
        assertTrue(words().contains("caca"));
        assertEquals(reply("alice", "player_alert"), send("alice caca"));
        assertEquals(reply("console", "word_already_exists"), send("console /mychat addword caca"));
        assertEquals(reply("console", "add_word_missing_argument"), send("console /mychat addword"));
    }

    @Test
    void removeWord() throws Exception {
        assertEquals(reply("console", "remove_word_success"), send("console /mychat removeword shit"));
        assertFalse(words().contains("shit"));
        assertTrue(send("alice shit").contains("[bob] <alice> shit"));
        assertEquals(reply("console", "word_noexist"), send("console /mychat removeword shit"));
        assertEquals(reply("console", "remove_word_missing_argument"), send("console /mychat removeword"));
    }

    @Test
    void reloadReadsEditedFiles() throws Exception {
        YamlConfiguration messages = YamlConfiguration.loadConfiguration(file("messages.yml"));
        messages.set("reload_success", "&aListo");
        messages.save(file("messages.yml"));
        Files.writeString(file("config.yml").toPath(), "prohibited-words: [bobo]\n");

        // reload must pick up both the edited message, shown with & turned into §, and the
        // replaced word list.
        assertEquals("[console] \u00a7aListo\n", send("console /mychat reload"));
        assertEquals(reply("alice", "player_alert"), send("alice bobo"));
    }

    @Test
    void clearChatSendsBlankLinesToEveryPlayer() throws Exception {
        // Each of the 100 blank lines goes to alice and then bob, so the pair repeats 100 times
        // before each player gets cleared_chat.
        String expected = "[alice] \n[bob] \n".repeat(100) + reply("alice", "cleared_chat") + reply("bob", "cleared_chat");
        assertEquals(expected, send("console /mychat clearchat"));
    }

    @Test
    void staffChatReachesOnlyStaff() throws Exception {
        // Only bob holds staffchat.see, so he alone prints the line; the console gets nothing.
        assertEquals("[bob] \u00a78[\u00a7cSTAFF\u00a78]\u00a7r console: hola equipo\n", send("console /staffchat hola equipo"));
        assertEquals(reply("console", "missing_message"), send("console /staffchat"));
    }

    @Test
    void linkCommands() throws Exception {
        for (Map.Entry<String, String> link : LINKS.entrySet()) {
            assertEquals(reply("bob", link.getValue()), send("bob /" + link.getKey()), link.getKey());
        }
        assertEquals(reply("console", "console_alert"), send("console /discord"));
        assertEquals(reply("alice", "no_permission"), send("alice /discord"));
    }

    @Test
    void myChatWithoutOrWithUnknownSubcommand() throws Exception {
        assertEquals(reply("console", "usage_command"), send("console /mychat"));
        assertEquals(reply("console", "invalid_command"), send("console /mychat foo"));
    }

    @Test
    void tabCompletion() throws Exception {
        // A trailing tab asks for completions: "/mychat \t" splits to args [""], and the four
        // subcommands come back joined by spaces.
        assertEquals("[console] reload clearchat addword removeword\n", send("console /mychat \t"));
        assertEquals("[console] " + String.join(" ", words()) + "\n", send("console /mychat removeword \t"));
    }

    @Test
    void wordsFromMysqlTable() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "");
             Statement statement = connection.createStatement()) {
            // Whether the table was there before decides the cleanup in finally: drop it only if
            // this test made it, else delete just the rows it used.
            boolean existed = connection.getMetaData().getTables(connection.getCatalog(), null, "prohibitedwords", null).next();
            statement.execute(Files.readString(Path.of("schema.sql")));
            statement.execute("INSERT INTO prohibitedwords (word) VALUES ('zopenco'), ('mastuerzo')");
            try {
                Files.writeString(file("config.yml").toPath(),
                        "use-mysql: true\ndatabase: {host: 127.0.0.1, port: 3306, name: test, username: root, password: ''}\n");
                // start() again so the plugin enables with use-mysql on and takes its words from
                // the table.
                start();
                assertEquals(reply("alice", "player_alert"), send("alice eres zopenco"));
                assertEquals(reply("alice", "player_alert"), send("alice mastuerzo"));

                assertEquals(reply("console", "add_word_success"), send("console /mychat addword papanatas"));
                assertEquals(reply("console", "remove_word_success"), send("console /mychat removeword mastuerzo"));
                assertEquals(reply("alice", "player_alert"), send("alice papanatas"));
                assertTrue(send("alice mastuerzo").contains("[bob] <alice> mastuerzo"));

                // Changes made straight in the table must show after the reload below.
                statement.execute("DELETE FROM prohibitedwords WHERE word = 'zopenco'");
                statement.execute("INSERT INTO prohibitedwords (word) VALUES ('cenutrio')");
                send("console /mychat reload");
                assertEquals(reply("alice", "player_alert"), send("alice cenutrio"));
                assertEquals(reply("alice", "player_alert"), send("alice papanatas"));
                assertTrue(send("alice zopenco mastuerzo").contains("[bob] <alice> zopenco mastuerzo"));

                // Port 1 on the same host is expected to fail, so reload answers error_reload.
                Files.writeString(file("config.yml").toPath(), "use-mysql: true\ndatabase: {host: 127.0.0.1, port: 1}\n");
                assertEquals(reply("console", "error_reload"), send("console /mychat reload"));
            } finally {
                statement.execute(existed ? "DELETE FROM prohibitedwords WHERE word IN ('zopenco', 'mastuerzo', 'cenutrio', 'papanatas')" : "DROP TABLE prohibitedwords");
            }
        }
    }
}
